package com.alsato.boost.clipboardmanager;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.db.ClipDatabase;
import com.alsato.boost.clipboardmanager.ui.activity.ClipboardManagerActivity;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardContract;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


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

    private static long rowCount(Context context) {
        return DatabaseUtils.queryNumEntries(ClipDatabase.getInstance(context).getReadableDatabase(), "clip_content");
    }
}
