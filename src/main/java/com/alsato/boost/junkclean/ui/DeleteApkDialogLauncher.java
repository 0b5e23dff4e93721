package com.alsato.boost.junkclean.ui;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.junkclean.model.FileRecord;
import com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity;

/**
 * Launch activity to start {@link com.alsato.boost.junkclean.ui.activity.DeleteApkDialogActivity}
 */
public final class DeleteApkDialogLauncher
{
    /**
     * Launch DeleteApkDialogActivity
     *
     * @param context   The context
     * @param apkRecord The apkRecord
     * @param isUpdate  Whether this apk is an update
     */
    public static void startDialog(Context context, FileRecord apkRecord, boolean isUpdate)
    {
        // The application context keeps the caller's activity from being held by the intent.
        context = context.getApplicationContext();

        Intent intent = new Intent(context, DeleteApkDialogActivity.class);
        intent.putExtra("apk_path", apkRecord.path);
        intent.putExtra("app_name", apkRecord.appName);
        intent.putExtra("apk_size", apkRecord.size);
        intent.putExtra("is_update", isUpdate);
        // This flag is needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
