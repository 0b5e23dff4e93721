/*
 * Base database helper wired to the shared antivirus database, so every manager built here works
 * on the same AntivirusDbHelper instance.
 */
package com.alsato.boost.antivirus.storage;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;

/**
 * 反病毒模块数据管理
 */
public final class AntivirusDataManager extends BaseDatabaseHelper {

    public AntivirusDataManager(Context context) {
        super(context, AntivirusDbHelper.getInstance(context));
    }
}
