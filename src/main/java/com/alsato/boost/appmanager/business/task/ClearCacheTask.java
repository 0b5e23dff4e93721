package com.alsato.boost.appmanager.business.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.appmanager.business.AppManagerPaths;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Backs up the APK files of the given packages into AppManagerPaths' folder, as
 * "name_version.apk". The listener hears the start (task id and count), each app done, and the
 * end (all backed up, how many, out of how many).
 */
public class ClearCacheTask extends BaseAsyncTask<Void, Integer, Integer> {
    private static final ThinkLog LOG = ThinkLog.forTag("ClearCacheTask");

    public interface ProgressListener {
        void onProgress(int progress, int total);

        void onAppCacheSize(String taskId, int total);

        void onSelectionState(boolean allBackedUp, int successCount, int total);
    }

    public ProgressListener listener;
    private final Context appContext;
    private final List<String> packageNames;

    public ClearCacheTask(Context context, Set<String> packageNames) {
        this.appContext = context.getApplicationContext();
        this.packageNames = new ArrayList<>(packageNames);
    }

    @Override
    protected void onStart() {
        if (listener != null) {
            listener.onAppCacheSize(taskId, packageNames.size());
        }
    }

    @Override
    protected Integer runInBackground(Void... params) {
        File backupDir = new File(AppManagerPaths.getRootDirPath());
        if (!backupDir.exists() && !backupDir.mkdirs()) {
            LOG.error("Fail to create " + backupDir);
            return 0;
        }
        PackageManager pm = appContext.getPackageManager();
        int successCount = 0;
        for (int i = 0; i < packageNames.size() && !isCancelled(); i++) {
            String packageName = packageNames.get(i);
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = info.applicationInfo;
                String name = appInfo.loadLabel(pm).toString().replaceAll("[\\\\/:*?\"<>|]", "_");
                File target = new File(backupDir, name + "_" + info.versionName + ".apk");
                copyFile(new File(appInfo.sourceDir), target);
                successCount++;
            } catch (PackageManager.NameNotFoundException | IOException e) {
                LOG.error("Fail to back up " + packageName, e);
            }
            publishProgress(i + 1);
        }
        return successCount;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0], packageNames.size());
        }
    }

    @Override
    protected void onFinish(Integer successCount) {
        int count = successCount == null ? 0 : successCount;
        if (listener != null) {
            listener.onSelectionState(count == packageNames.size(), count, packageNames.size());
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
