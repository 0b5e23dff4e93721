package com.alsato.boost.duplicatefiles;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.bigfiles.FakeMediaProvider;
import com.alsato.boost.duplicatefiles.ui.activity.DuplicateFilesMainActivity;
import com.alsato.boost.duplicatefiles.ui.adapter.DuplicateFilesAdapter;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The duplicate-files job: files of the same size are grouped by content, every copy but one is
 * selected, and confirming the delete removes those copies from storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateFilesJobTest {

    @Test
    public void groupsSameContentAndDeletesTheExtraCopy() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaProvider media = FakeMediaProvider.install();
        // Three files of one size: two with the same bytes, one different.
        File first = write("DCIM/a.jpg", "same bytes");
        File copy = write("Download/a copy.jpg", "same bytes");
        File other = write("Download/b.jpg", "diff bytes");
        for (File f : new File[]{first, copy, other}) {
            media.addFile(f, f.length(), 1, "image/jpeg");
        }

        DuplicateFilesMainActivity activity = Robolectric.buildActivity(DuplicateFilesMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry);
        DuplicateFilesAdapter adapter = (DuplicateFilesAdapter) list.getAdapter();
        waitFor(() -> adapter.getSectionCount() == 1);
        assertEquals(2, adapter.getItem(0).files.size());
        assertEquals(1, adapter.selectedCount);

        DuplicateFilesMainActivity.ConfirmDeleteDuplicateFilesDialogFragment confirm =
                DuplicateFilesMainActivity.ConfirmDeleteDuplicateFilesDialogFragment.newInstance();
        confirm.showWithTag(activity, "confirm");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> adapter.getSectionCount() == 0);
        assertTrue(first.exists() ^ copy.exists());
        assertTrue(other.exists());
    }

    @Test
    public void bigFilesDifferingAwayFromTheSampledBytesAreNotDuplicates() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaProvider media = FakeMediaProvider.install();
        // Over 20 MiB, so only the head, tail and middle are sampled; one byte in between differs.
        long size = 20L * 1024 * 1024 + 100;
        File first = write("Movies/first.mp4", "");
        File second = write("Movies/second.mp4", "");
        for (File f : new File[]{first, second}) {
            try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
                out.setLength(size);
                out.seek(1000);
                out.write(f == first ? 1 : 2);
            }
            media.addFile(f, size, 3, "video/mp4");
        }

        DuplicateFilesMainActivity activity = Robolectric.buildActivity(DuplicateFilesMainActivity.class).setup().get();
        DuplicateFilesAdapter adapter = (DuplicateFilesAdapter) ((RecyclerView) activity.findViewById(R.id.ry)).getAdapter();
        // The clean button shows once the scan result is in.
        waitFor(() -> activity.findViewById(R.id.cd).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter.getSectionCount());
    }

    private static File write(String relativePath, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }
}
