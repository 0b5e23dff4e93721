package com.alsato.boost.appmanager.business;

import android.os.Environment;

import java.io.File;

/**
 * Where the app manager keeps the apks it backs up; the junk scan leaves this folder alone.
 */
public final class AppManagerPaths {

    private AppManagerPaths() {
    }

    public static String getRootDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "AppBackup").getAbsolutePath();
    }
}
