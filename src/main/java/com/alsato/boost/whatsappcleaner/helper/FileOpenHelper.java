package com.alsato.boost.whatsappcleaner.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a WhatsApp file in another app with ACTION_VIEW. Videos and audio use a wildcard type of
 * their kind; other files use the type of their extension. When no app can open the file a toast
 * says so.
 */
public final class FileOpenHelper {
    private static final ThinkLog log = ThinkLog.getLogger(FileOpenHelper.class);

    private FileOpenHelper() {
    }

    public static void openVideoFile(Activity activity, File file) {
        open(activity, file, "video/*");
    }

    public static void openAudioFile(Activity activity, File file) {
        open(activity, file, "audio/*");
    }

    public static void openFile(Activity activity, File file) {
        open(activity, file, getMimeType(file));
    }

    /**
     * The MIME type of the file's extension, or a wildcard when it has none or it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = null;
        if (dot >= 0) {
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return mimeType == null ? "*/*" : mimeType;
    }

    static void open(Activity activity, File file, String mimeType) {
        try {
            Uri uri = AndroidUtils.getUriForFile(activity, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            log.error(e);
            Toast.makeText(activity, R.string.a58, Toast.LENGTH_SHORT).show();
        }
    }
}
