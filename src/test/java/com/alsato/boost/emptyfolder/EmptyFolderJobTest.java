package com.alsato.boost.emptyfolder;

import static com.alsato.boost.bigfiles.BigFilesJobTest.createFile;
import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.ui.contract.CleanEmptyFolderContract;
import com.alsato.boost.emptyfolder.ui.contract.EmptyFolderMainContract;
import com.alsato.boost.emptyfolder.ui.presenter.CleanEmptyFolderPresenter;
import com.alsato.boost.emptyfolder.ui.presenter.EmptyFolderMainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The empty-folder job: the scan lists every folder of external storage that holds no file, the
 * innermost first, and cleaning deletes them all, so a folder holding only empty folders goes too.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyFolderJobTest {

    @Test
    public void findsEmptyFoldersAndDeletesThem() throws IOException {
        Context context = ApplicationProvider.getApplicationContext();
        File root = Environment.getExternalStorageDirectory();
        File kept = createFile("Documents/notes.txt");
        File empty = new File(root, "Empty");
        File nested = new File(root, "Outer/Inner");
        assertTrue(empty.mkdirs() && nested.mkdirs());

        List<EmptyFolderItem> found = new ArrayList<>();
        EmptyFolderMainPresenter scanPresenter = new EmptyFolderMainPresenter();
        scanPresenter.attachView(new EmptyFolderMainContract.EmptyFolderMainView() {
            public Context getContext() { return context; }
            public void showScanProgress(int progress) { }
            public void showPermissionResult(boolean isGranted) { }
            public void showEmptyFolders(List<EmptyFolderItem> emptyFolders) { found.addAll(emptyFolders); }
        });
        scanPresenter.onScanRequested();
        waitFor(() -> !found.isEmpty());
        List<String> paths = new ArrayList<>();
        for (EmptyFolderItem item : found) {
            paths.add(item.path);
        }
        assertEquals(3, paths.size());
        assertTrue(paths.contains(empty.getAbsolutePath()));
        assertTrue(paths.indexOf(nested.getAbsolutePath()) < paths.indexOf(nested.getParent()));

        int[] cleaned = {-1};
        CleanEmptyFolderPresenter cleanPresenter = new CleanEmptyFolderPresenter();
        cleanPresenter.attachView(new CleanEmptyFolderContract.CleanEmptyFolderView() {
            public void showCleanStart() { }
            public void showCleaningProgress(int count) { cleaned[0] = count; }
        });
        cleanPresenter.onEmptyFoldersFound(found);
        waitFor(() -> cleaned[0] >= 0);
        assertEquals(3, cleaned[0]);
        assertFalse(empty.exists() || nested.getParentFile().exists());
        assertTrue(kept.exists());
    }
}
