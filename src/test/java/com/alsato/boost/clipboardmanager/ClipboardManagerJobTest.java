package com.alsato.boost.clipboardmanager;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.db.ClipDatabase;
import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardContract;
import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;


/**
 * The clipboard manager job: copied texts are kept as history, the screen lists them under the
 * current clip, and "delete all" empties the history and the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardManagerJobTest {

    @Test
    public void listsHistoryAndDeletesAll() {
        Context context = ApplicationProvider.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardMonitor monitor = ClipboardMonitor.getInstance(context);
        for (String text : new String[]{"first copy", "second copy", "current copy"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
            assertTrue(monitor.tryAddPrimaryClipToDatabase());
        }
        // The same text again is not stored twice.
        assertTrue(!monitor.tryAddPrimaryClipToDatabase());

        ClipboardManagerActivity activity = Robolectric.buildActivity(ClipboardManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.s4);
        TextView current = activity.findViewById(R.id.yo);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("current copy", current.getText().toString());

        ((ClipboardContract.ClipboardPresenter) activity.presenterHolder.getPresenter()).deleteAllClipContents();
        waitFor(() -> rowCount(context) == 0 && !clipboard.hasPrimaryClip());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(activity.getString(R.string.a0z), current.getText().toString());
    }

    @Test
    @Config(application = TestSupport.AppStart.class)
    public void aNewClip_isNotifiedAsTheClipboardSettingsSay() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        long rows = rowCount(context);

        // Both settings are on when never set; the monitor that the app's start turned on sees the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "card 4711"));
        waitFor(() -> notifications.size() == 2);
        assertEquals("card 4711", text(notifications.getNotification(190801)));
        assertEquals(context.getString(R.string.za), text(notifications.getNotification(190802)));

        manager.cancelAll();
        ClipboardSettings.setClipboardChangeNotifyEnabled(context, false);
        ClipboardSettings.setClipboardPrivacyReminderEnabled(context, false);
        clipboard.setPrimaryClip(ClipData.newPlainText("test", "card 4712"));
        waitFor(() -> rowCount(context) == rows + 2);
        // The monitor's worker decides right after storing the clip.
        Thread.sleep(300);
        assertEquals(0, notifications.size());
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static long rowCount(Context context) {
        return DatabaseUtils.queryNumEntries(ClipDatabase.getInstance(context).getReadableDatabase(), "clip_content");
    }
}
