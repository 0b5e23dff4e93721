package com.alsato.boost.whatsappcleaner;

import static com.alsato.boost.bigfiles.BigFilesJobTest.createFile;
import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.prime.R;
import com.alsato.boost.prime.TestSupport;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.database.RecycleBinDatabaseHelper;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.alsato.boost.whatsappcleaner.model.JunkScanResult;
import com.alsato.boost.whatsappcleaner.ui.activity.FileRecycleBinActivity;
import com.alsato.boost.whatsappcleaner.ui.adapter.RecycledFileAdapter;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerJunkMessageContract;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerMainContract;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerJunkMessagePresenter;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerMainPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The WhatsApp cleaner jobs: the scan sorts WhatsApp's folders into junk and media, cleaning junk
 * deletes it, and cleaning media moves it to the file recycle bin, whose screen restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppCleanerJobTest {

    @Test
    public void scansWhatsAppFoldersAndDeletesJunk() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File trash = createFile("WhatsApp/.trash/old.tmp");
        File image = createFile("WhatsApp/Media/WhatsApp Images/IMG-1.jpg");
        File document = createFile("WhatsApp/Media/WhatsApp Documents/report.pdf");

        List<JunkScanResult> results = new ArrayList<>();
        WhatsAppCleanerMainPresenter presenter = new WhatsAppCleanerMainPresenter();
        presenter.attachView(new WhatsAppCleanerMainContract.View2() {
            public Context getContext() { return app; }
            public void showPermissionResult(boolean hasPermissions) { }
            public void onScanStart() { }
            public void showScanResult(JunkScanResult result) { results.add(result); }
        });
        presenter.scanJunk();
        waitFor(() -> results.size() == 1);
        JunkCategory2 junk = category(results.get(0), 6);
        assertEquals(1, junk.files.size());
        assertEquals(trash.getAbsolutePath(), junk.files.get(0).path);
        assertEquals(image.getAbsolutePath(), category(results.get(0), 2).files.get(0).path);
        assertEquals(document.getAbsolutePath(), category(results.get(0), 5).files.get(0).path);

        // Cleaning junk deletes it and scans again.
        presenter.startClean(junk);
        waitFor(() -> results.size() == 2);
        assertFalse(trash.exists());
        assertTrue(category(results.get(1), 6).files.isEmpty());
        assertTrue(image.exists() && document.exists());
    }

    @Test
    public void movesMediaToRecycleBinAndRestoresIt() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        File image = createFile("WhatsApp/Media/WhatsApp Images/IMG-2.jpg");
        List<List<JunkGroup>> shown = loadAndClean(app, image);
        assertEquals(1, shown.get(0).size());
        assertTrue(shown.get(1).isEmpty());
        assertFalse(image.exists());

        FileRecycleBinActivity activity = Robolectric.buildActivity(FileRecycleBinActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.x8);
        waitFor(() -> list.getAdapter() != null);
        RecycledFileAdapter adapter = (RecycledFileAdapter) list.getAdapter();
        // One group row and its file.
        assertEquals(2, adapter.getItemCount());
        adapter.selectedFiles.addAll(adapter.expandableList.groups.get(0).items);
        activity.findViewById(R.id.d1).performClick();
        waitFor(image::exists);
        waitFor(() -> list.getAdapter() != adapter && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void keepsMediaInPlaceWhenTheRecycleBinRecordCannotBeSaved() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // A helper of this test's own, whose table is dropped so the record insert fails.
        TestSupport.resetSingletons(RecycleBinDatabaseHelper.class);
        new RecycleBinManager(app).database.database.getWritableDatabase().execSQL("DROP TABLE file_recycle_bin");
        File image = createFile("WhatsApp/Media/WhatsApp Images/IMG-3.jpg");
        List<List<JunkGroup>> shown;
        try {
            shown = loadAndClean(app, image);
        } finally {
            // Later tests get a recycle bin with its table.
            TestSupport.resetSingletons(RecycleBinDatabaseHelper.class);
        }
        assertTrue(image.exists());
        assertEquals(1, shown.get(1).size());
    }

    /** Loads the one image as WhatsApp junk and cleans it; returns the groups shown after each step. */
    private static List<List<JunkGroup>> loadAndClean(Application app, File image) {
        JunkFile junkFile = new JunkFile(image, 2, image.getName(), image.getAbsolutePath(), image.length(), image.lastModified());
        List<List<JunkGroup>> shown = new ArrayList<>();
        WhatsAppCleanerJunkMessagePresenter presenter = new WhatsAppCleanerJunkMessagePresenter();
        presenter.attachView(new WhatsAppCleanerJunkMessageContract.View2() {
            public Context getContext() { return app; }
            public void showJunkGroups(List<JunkGroup> junkGroups) { shown.add(junkGroups); }
            public void showError(String error) { }
            public void showCleanComplete(List<JunkGroup> junkGroups) { shown.add(junkGroups); }
        });
        List<JunkFile> files = new ArrayList<>();
        files.add(junkFile);
        presenter.loadJunk(files);
        waitFor(() -> shown.size() == 1);
        presenter.cleanJunk(shown.get(0), new HashSet<>(files));
        waitFor(() -> shown.size() == 2);
        return shown;
    }

    private static JunkCategory2 category(JunkScanResult result, int type) {
        for (JunkCategory2 category : result.categories) {
            if (category.type == type) {
                return category;
            }
        }
        throw new AssertionError("no category " + type);
    }
}
