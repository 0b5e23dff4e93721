package com.alsato.boost.bigfiles;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.bigfiles.ui.activity.ScanBigFilesActivity;
import com.alsato.boost.bigfiles.ui.adapter.FileListAdapter;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The big-files job: the screen lists the files MediaStore reports above the size limit (10 MB by
 * default), and deleting the selected ones removes them from storage and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BigFilesJobTest {

    @Test
    public void listsBigFilesAndDeletesTheSelectedOne() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaProvider media = FakeMediaProvider.install();
        File big = createFile("Movies/holiday.mp4");
        File small = createFile("Music/song.mp3");
        media.addFile(big, 30L * 1024 * 1024, 3, "video/mp4");
        media.addFile(small, 2L * 1024 * 1024, 3, "audio/mpeg");

        ScanBigFilesActivity activity = Robolectric.buildActivity(ScanBigFilesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry);
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        waitFor(() -> adapter.allFiles != null);
        assertEquals(1, adapter.getItemCount());
        assertEquals(big.getAbsolutePath(), adapter.filteredFiles.get(0).path);

        adapter.notifyItemSelectionChanged(0);
        View deleteButton = activity.findViewById(R.id.cd);
        assertTrue(deleteButton.isEnabled());
        deleteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ConfirmDeleteDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !big.exists());
        waitFor(() -> adapter.getItemCount() == 0);
        assertTrue(small.exists());
        assertFalse(deleteButton.isEnabled());
    }

    @Test
    public void deletedFileStaysGoneAfterTheTypeFilterChanges() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File big = createFile("Movies/trip.mp4");
        FakeMediaProvider.install().addFile(big, 30L * 1024 * 1024, 3, "video/mp4");

        ScanBigFilesActivity activity = Robolectric.buildActivity(ScanBigFilesActivity.class).setup().get();
        FileListAdapter adapter = (FileListAdapter) ((RecyclerView) activity.findViewById(R.id.ry)).getAdapter();
        waitFor(() -> adapter.getItemCount() == 1);
        adapter.notifyItemSelectionChanged(0);
        activity.findViewById(R.id.cd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ConfirmDeleteDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !big.exists() && adapter.getItemCount() == 0);

        // Pick "Videos" (the fifth row) in the type filter dialog.
        activity.findViewById(R.id.np).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TypeFilterDialogFragment");
        ListView types = (ListView) ((ViewGroup) filter.getDialog().findViewById(R.id.ll_content)).getChildAt(0);
        types.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
    }

    public static File createFile(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(relativePath.getBytes());
        }
        return file;
    }
}
