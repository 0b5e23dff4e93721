package com.welvelix.common.app;

import android.os.SystemClock;

/**
 * App-wide state changes the open screens must follow. After a language change, every
 * BaseActivity created before it is recreated when it next comes to the front, so its texts
 * follow the new locale.
 */
public final class AppStateController {

    private static final AppStateController INSTANCE = new AppStateController();

    public long languageChangedTime = 0;

    private AppStateController() {
    }

    public static AppStateController getInstance() {
        return INSTANCE;
    }

    public void onLanguageChanged() {
        languageChangedTime = SystemClock.elapsedRealtime();
    }
}
