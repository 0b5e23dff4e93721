/*
 * Chooses the activity theme from ThemeManager before super.onCreate. When switching is enabled
 * and the current theme is exactly the manager's light or dark id, it looks up the selected theme
 * entry and applies that entry's matching variant, falling back to the default entry. In every
 * other case the theme is left unchanged.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;

import com.welvelix.common.task.ThemeManager;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.BaseMvpActivity;

public abstract class ThemedActivity<P extends Presenter> extends BaseMvpActivity<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeManager themeManager = ThemeManager.getInstance();

        // 1. 如果没有开启主题切换功能，返回
        if (!themeManager.enabled) {
            super.onCreate(savedInstanceState);
            return;
        }

        // 2. 没有为Activity指定主题，或者指定的主题不属于明暗类型之一，返回；
        if (theme != themeManager.lightTheme && theme != themeManager.darkTheme) {
            super.onCreate(savedInstanceState);
            return;
        }

        // 3. 如果当前Activity的主题是明模式，获取明模式的主题并设置；如果当前主题是暗模式，获取暗模式的主题并设置。
        ThemeManager.ThemeSelector themeSelector = themeManager.themeSelector;
        // Without a selector the first entry, index 0, is used.
        int themeIndex = themeSelector != null ? themeManager.themeSelector.getSelectedIndex() : 0;
        ThemeManager.ThemeEntry themeEntry = themeManager.themeEntries.get(themeIndex);
        // A missing entry falls back to the default entry, and when that is also missing the theme
        // is left as it is.
        if (themeEntry == null) {
            themeEntry = themeManager.defaultThemeEntry;
        }
        if (themeEntry == null) {
            super.onCreate(savedInstanceState);
            return;
        }

        boolean isDarkMode = theme == themeManager.darkTheme;
        if (isDarkMode) {
            // 如果主题未设置暗色主题，使用统一的默认暗色主题。
            if (themeEntry.darkTheme > 0) {
                setTheme(themeEntry.darkTheme);
            } else {
                ThemeManager.ThemeEntry defaultThemeEntry = themeManager.defaultThemeEntry;
                if (defaultThemeEntry != null && defaultThemeEntry.darkTheme > 0) {
                    setTheme(defaultThemeEntry.darkTheme);
                }
            }
        } else {
            if (themeEntry.lightTheme > 0) {
                setTheme(themeEntry.lightTheme);
            } else {
                ThemeManager.ThemeEntry defaultThemeEntry = themeManager.defaultThemeEntry;
                if (defaultThemeEntry != null && defaultThemeEntry.lightTheme > 0) {
                    setTheme(defaultThemeEntry.lightTheme);
                }
            }
        }

        // Called after setTheme, so the chosen theme is in place before the base class runs.
        super.onCreate(savedInstanceState);
    }
}
