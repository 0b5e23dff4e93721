package com.alsato.boost.similarphoto;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.bigfiles.FakeMediaProvider;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoListAdapter;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.similarphoto.ui.view.SimilarPhotoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The similar-photo job: photos taken within seconds of each other that look alike form a group, a
 * photo taken minutes apart has no neighbour and stays out, and cleaning moves the chosen photo to
 * the recycle bin. (Robolectric's default graphics decode every photo blank, so they all look
 * alike here.)
 */
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoJobTest {

    @Test
    public void groupsLookAlikePhotosAndCleansOne() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaProvider media = FakeMediaProvider.install();
        File first = photo("IMG_1.jpg", "2024:05:01 10:00:00");
        File second = photo("IMG_2.jpg", "2024:05:01 10:00:05");
        File other = photo("IMG_3.jpg", "2024:05:01 10:10:00");
        for (File f : new File[]{first, second, other}) {
            media.addFile(f, f.length(), 1, "image/jpeg");
        }

        List<List<PhotoGroup>> scanned = new ArrayList<>();
        List<List<PhotoGroup>> cleaned = new ArrayList<>();
        SimilarPhotoMainPresenter presenter = new SimilarPhotoMainPresenter();
        presenter.attachView(new SimilarPhotoContract.SimilarPhotoView() {
            public Context getContext() { return app; }
            public void showScannedPhotos(List<PhotoGroup> groups, long size) { scanned.add(groups); }
            public void showPhotoGroups(List<PhotoGroup> groups) { }
            public void showCleanResult(List<PhotoGroup> groups, long size, int count) { cleaned.add(groups); }
            public void showEmptyState() { }
            public void onScanStarted() { }
            public void onScanFinished() { }
            public void showScanProgress(int arg1, int arg2) { }
            public void onCleanItem(String name, int total) { }
            public void onCleanProgress(int progress) { }
            public void showPermissionResult(boolean granted) { }
        });
        presenter.scanPhotos();
        waitFor(() -> !scanned.isEmpty());
        assertEquals(1, scanned.get(0).size());
        List<SimilarPhoto> photos = scanned.get(0).get(0).photos;
        assertEquals(2, photos.size());
        for (SimilarPhoto p : photos) {
            assertFalse(p.file.equals(other));
        }

        File cleanedFile = photos.get(1).file;
        presenter.cleanPhotos(Collections.singleton(photos.get(1)));
        waitFor(() -> !cleaned.isEmpty());
        assertFalse(cleanedFile.exists());
        assertTrue(photos.get(0).file.exists() && other.exists());
    }

    @Test
    public void clearingTheSummaryHeaderRemovesItsRow() {
        SimilarPhotoListAdapter adapter = new SimilarPhotoListAdapter(Robolectric.buildActivity(Activity.class).get());
        List<String> changes = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { changes.add("inserted " + start); }
            public void onItemRangeChanged(int start, int count) { changes.add("changed " + start); }
            public void onItemRangeRemoved(int start, int count) { changes.add("removed " + start); }
        });

        adapter.setHeader(null);
        adapter.setHeader(null);
        assertEquals(Collections.singletonList("removed 0"), changes);
        assertEquals(0, adapter.getItemCount());
    }

    /** A small JPEG with an EXIF date. */
    private static File photo(String name, String exifDate) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
        exif.saveAttributes();
        return file;
    }
}
