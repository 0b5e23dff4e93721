/*
 * Reads and writes the game-boost feature's boolean flags in a preference store named
 * game_booster. Each flag has a getter with its own default and a setter that writes to the same
 * key. Every setter returns whatever PreferenceStore.putBoolean reports.
 */
package com.alsato.boost.gameboost;

import android.content.Context;

import com.welvelix.common.PreferenceStore;

public final class GameBoostPrefs {

    private static final PreferenceStore PREFERENCE_STORE = new PreferenceStore("game_booster");

    public static boolean shouldInitGames(Context context) {
        return PREFERENCE_STORE.getBoolean(context, "should_init_games", true);
    }

    /**
     * Stores false, so later shouldInitGames calls return false instead of their default of true.
     */
    public static boolean shouldInitGamesDefaultFalse(Context context) {
        return PREFERENCE_STORE.putBoolean(context, "should_init_games", false);
    }

    public static boolean hasOpenedGameBoost(Context context) {
        return PREFERENCE_STORE.getBoolean(context, "has_opened_game_boost", false);
    }

    /**
     * Stores true; until this runs, hasOpenedGameBoost reads false.
     */
    public static boolean hasOpenedGameBoostDefaultTrue(Context context) {
        return PREFERENCE_STORE.putBoolean(context, "has_opened_game_boost", true);
    }

    public static boolean hasInitGames(Context context) {
        return PREFERENCE_STORE.getBoolean(context, "has_init_games", false);
    }

    /**
     * Stores true; until this runs, hasInitGames reads false.
     */
    public static boolean hasInitGamesDefaultTrue(Context context) {
        return PREFERENCE_STORE.putBoolean(context, "has_init_games", true);
    }

    public static boolean shouldRemindNewGames(Context context) {
        return PREFERENCE_STORE.getBoolean(context, "should_remind_new_games", false);
    }

    /**
     * The only setter that takes a value; the install receiver sets it to true whenever a game is
     * installed.
     */
    public static boolean setShouldRemindNewGames(Context context, boolean should) {
        return PREFERENCE_STORE.putBoolean(context, "should_remind_new_games", should);
    }

    public static boolean shouldCreateGameShortcut(Context context) {
        return PREFERENCE_STORE.getBoolean(context, "should_create_game_shortcut", true);
    }

    /**
     * Stores false, so later shouldCreateGameShortcut calls return false instead of their default
     * of true.
     */
    public static boolean shouldCreateGameShortcutDefaultFalse(Context context) {
        return PREFERENCE_STORE.putBoolean(context, "should_create_game_shortcut", false);
    }
}
