package com.welvelix.common.task;

import android.util.SparseArray;

/**
 * Theme switching for ThemedActivity: activities themed with the light or dark marker theme get the
 * selected entry's theme instead. Off until the app enables it.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public boolean enabled = false;
    public int lightTheme;
    public int darkTheme;
    public ThemeSelector themeSelector;
    public final SparseArray<ThemeEntry> themeEntries = new SparseArray<>();
    public ThemeEntry defaultThemeEntry;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public interface ThemeSelector {
        int getSelectedIndex();
    }

    public static final class ThemeEntry {
        public int lightTheme;
        public int darkTheme;

        public ThemeEntry(int lightTheme, int darkTheme) {
            this.lightTheme = lightTheme;
            this.darkTheme = darkTheme;
        }
    }
}
