/*
 * Adds home-screen shortcuts in two ways: a broadcast of the launcher INSTALL_SHORTCUT intent, or
 * a pin request through ShortcutManagerCompat. The one-tap boost shortcut opens
 * ShortcutBoostActivity. The game shortcut opens MainActivity with the game-boost action and uses
 * an icon built by GameAppManager from the given game list. If that icon is null, nothing is
 * added. The Compat methods return silently when pinning is unsupported, and they ask for the pin
 * result to be delivered to ShortcutReceiver.
 */
package com.alsato.boost.shortcutboost.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.gameboost.business.GameAppManager;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.welvelix.common.ThinkLog;

import java.util.List;

public class ShortcutHelper {
    private static final ThinkLog log = ThinkLog.createLogger(ShortcutHelper.class);

    public Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    public final boolean isShortcutNeeded() {
        // True when no earlier add attempt is recorded, or when the always-add preference is on.
        return !AppPrefs.hasTriedToAddShortcut(this.context) || AppPrefs.isAlwaysAddShortcutEnabled(this.context);
    }

    public static void addShortcutLegacy(Context context) {
        log.detail("add by Legacy method");

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // duplicate is false here but true for the game shortcut, so only the game shortcut allows
        // repeated copies.
        shortcut.putExtra("duplicate", false);

        String title = context.getString(R.string.bd);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // The icon resource is resolved against the application context.
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.un);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        Intent launchIntent = new Intent();
        launchIntent.setClass(context, ShortcutBoostActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        context.sendBroadcast(shortcut);
    }

    public static void addShortcutCompat(Context context) {
        // Returns without any request or log when the launcher cannot pin shortcuts; callers get
        // no signal either way.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            log.detail("add by ShortcutManagerCompat");
        } else return;

        Intent intent = new Intent(context, ShortcutBoostActivity.class);
        // An action is set because ShortcutInfo requires its intent to have an action.
        intent.setAction(Intent.ACTION_VIEW);

        // The fixed id boost means repeated requests refer to the same shortcut rather than new
        // ones.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "boost")
                .setIcon(IconCompat.createWithResource(context, R.drawable.rx))
                .setShortLabel(context.getString(R.string.bd))
                .setIntent(intent)
                .build();

        Intent pinSuccessIntent = new Intent(context, ShortcutReceiver.class);
        // Both Compat methods use request code 0 with an identical ShortcutReceiver intent, so
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent. FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        PendingIntent pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, pinSuccessIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, pinnedShortcutCallbackIntent.getIntentSender());
    }

    public static void addGameShortcutLegacy(Context context, List<GameApp> gameApps) {
        log.detail("add by Legacy method");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", true);

        String title = context.getString(R.string.a4o);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // The icon is built from the game list, and a null result stops the method before any
        // broadcast.
        Bitmap bitmap = GameAppManager.getInstance(context).createBoostIcon(gameApps);
        if (bitmap == null) {
            return;
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("action_jump_feature_page_game_boost");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        context.sendBroadcast(shortcut);
    }

    public static void addGameShortcutCompat(Context context, List<GameApp> gameApps) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            log.detail("add by ShortcutManagerCompat");
        } else return;

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_jump_feature_page_game_boost");

        // The icon is built only after the support check passes, so no bitmap is made when pinning
        // is unavailable.
        Bitmap bitmap = GameAppManager.getInstance(context).createBoostIcon(gameApps);
        if (bitmap == null) {
            return;
        }

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "game")
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setShortLabel(context.getString(R.string.a4o))
                .setIntent(intent)
                .build();

        Intent pinSuccessIntent = new Intent(context, ShortcutReceiver.class);
        PendingIntent pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, pinSuccessIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, pinnedShortcutCallbackIntent.getIntentSender());
    }
}
