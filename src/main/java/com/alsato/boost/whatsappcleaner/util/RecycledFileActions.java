package com.alsato.boost.whatsappcleaner.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What the file recycle bin does with a tapped file that it cannot preview itself: open it in
 * another app, export a copy of it to the Download folder, or share it. Recycled files are kept
 * under their uuid, without the original name.
 */
public final class RecycledFileActions {
    private static final ThinkLog log = ThinkLog.getLogger(RecycledFileActions.class);

    private RecycledFileActions() {
    }

    public static void openFile(Activity activity, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AndroidUtils.getUriForFile(activity, file), "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            log.error(e);
            Toast.makeText(activity, R.string.a58, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the file into the public Download folder and tells where it went.
     */
    public static void exportFile(Activity activity, File file) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(dir, file.getName());
        try {
            dir.mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            Toast.makeText(activity, target.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            log.error(e);
            Toast.makeText(activity, R.string.a58, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(Activity activity, File file) {
        try {
            Uri uri = AndroidUtils.getUriForFile(activity, file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            log.error(e);
            Toast.makeText(activity, R.string.a58, Toast.LENGTH_SHORT).show();
        }
    }
}
