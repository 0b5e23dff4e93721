package com.alsato.boost.clipboardmanager.business;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.clipboardmanager.db.ClipContentCursor;
import com.alsato.boost.clipboardmanager.db.ClipContentDao;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBase;
import com.alsato.boost.clipboardmanager.model.ClipContentGroup;
import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the system clipboard and keeps each new primary clip as a row of clip_content, telling
 * the user of it as the clipboard settings say.
 */
public final class ClipboardMonitor {
    public static final ThinkLog logger = ThinkLog.getLogger(ClipboardMonitor.class);
    private static volatile ClipboardMonitor instance;

    public final Context context;
    public final Context appContext;
    public final ClipboardManager clipboardManager;
    public boolean isMonitoring;

    public final ClipboardManager.OnPrimaryClipChangedListener primaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    // The database work runs off the main thread; the event makes open screens reload.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (tryAddPrimaryClipToDatabase()) {
                                EventBus.getDefault().post(new ClipContentBase());
                                notifyClipChanged();
                            }
                        }
                    }).start();
                }
            };

    private ClipboardMonitor(Context context) {
        this.appContext = context.getApplicationContext();
        this.context = this.appContext;
        this.clipboardManager = (ClipboardManager) this.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardMonitor.class) {
                if (instance == null) {
                    instance = new ClipboardMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * From Android 10 on, an app in the background cannot read the clipboard, so it cannot be
     * watched.
     */
    public boolean isMonitorSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public boolean isEnabled() {
        return ClipboardSettings.isClipboardManagerEnabled(appContext);
    }

    public void startMonitoring() {
        if (isMonitoring || clipboardManager == null) {
            return;
        }
        clipboardManager.addPrimaryClipChangedListener(primaryClipChangedListener);
        isMonitoring = true;
        logger.info("Start monitoring clipboard");
    }

    /**
     * The text of the current primary clip, or null when there is none.
     */
    public String getClipContent() {
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(appContext);
        return text == null ? null : text.toString();
    }

    public void clearClipboard() {
        if (clipboardManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Clears the current clip; the screen reloads the list after this.
     */
    public void refresh() {
        clearClipboard();
    }

    public boolean deleteClip(ClipContent content) {
        if (content == null) {
            return false;
        }
        boolean deleted = new ClipContentDao(appContext).deleteById(content.clipId);
        if (deleted) {
            EventBus.getDefault().post(new ClipContentBase());
        }
        return deleted;
    }

    /**
     * Removes every stored clip and tells open screens to reload. True when at least one row was
     * deleted.
     */
    public boolean deleteAllClipContents() {
        int count = new ClipContentDao(appContext).database.getWritableDatabase().delete("clip_content", null, null);
        logger.info("Deleted clip contents: " + count);
        EventBus.getDefault().post(new ClipContentBase());
        return count > 0;
    }

    /**
     * Stores the current primary clip as the newest row, unless it is empty or equals the newest
     * row already stored.
     */
    public boolean tryAddPrimaryClipToDatabase() {
        String text = getClipContent();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        ClipContent latest = queryLatest();
        if (latest != null && text.equals(latest.text)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("text", text);
        return new ClipContentDao(appContext).database.getWritableDatabase().insert("clip_content", null, values) > 0;
    }

    /**
     * What the clipboard settings name, for a newly kept clip: the change notification shows the
     * copied text, the privacy reminder warns that the clipboard may hold private content. Both
     * open the clipboard manager, as the suggestion dialog does.
     */
    void notifyClipChanged() {
        if (ClipboardSettings.isClipboardChangeNotifyEnabled(appContext)) {
            postNotification(190801, appContext.getString(R.string.a3g), getClipContent());
        }
        if (ClipboardSettings.isClipboardPrivacyReminderEnabled(appContext)) {
            postNotification(190802, appContext.getString(R.string.ge), appContext.getString(R.string.za));
            // 7 is the reminder type "Clipboard".
            RemindManager.logNotifyEvent(7);
        }
    }

    private void postNotification(int id, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("clipboard",
                    appContext.getString(R.string.a3g), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.setAction("action_jump_feature_page_clip_board");
        intent.putExtra("source", "Notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(id, new NotificationCompat.Builder(appContext, "clipboard")
                .setSmallIcon(R.drawable.q7)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    private ClipContent queryLatest() {
        Cursor cursor = new ClipContentDao(appContext).database.getReadableDatabase().query("clip_content",
                null, null, null, null, null, "timestamp DESC, _id DESC", "1");
        ClipContentCursor holder = new ClipContentCursor(cursor);
        try {
            return cursor.moveToFirst() ? holder.getClipContent() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * name is the current clip text ("" when none); latest is the stored row of that text, when it
     * is the newest; contents are the other rows, newest first.
     */
    public ClipContentGroup loadClipContentGroup() {
        ClipContentGroup group = new ClipContentGroup();
        String current = getClipContent();
        group.name = current == null ? "" : current;
        Cursor cursor = new ClipContentDao(appContext).database.getReadableDatabase().query("clip_content",
                null, null, null, null, null, "timestamp DESC, _id DESC");
        ClipContentCursor holder = new ClipContentCursor(cursor);
        try {
            while (cursor.moveToNext()) {
                ClipContent content = holder.getClipContent();
                if (group.latest == null && group.contents.isEmpty() && !TextUtils.isEmpty(current)
                        && current.equals(content.text)) {
                    group.latest = content;
                } else {
                    group.addContent(content);
                }
            }
        } finally {
            cursor.close();
        }
        return group;
    }
}
