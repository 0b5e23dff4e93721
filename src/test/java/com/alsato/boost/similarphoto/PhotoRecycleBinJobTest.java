package com.alsato.boost.similarphoto;

import static com.alsato.boost.bigfiles.BigFilesJobTest.createFile;
import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.recyclebin.task.MoveToRecycleBinTask;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinJobIntentService;
import com.alsato.boost.similarphoto.ui.activity.PhotoRecycleBinActivity;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoGroupAdapter;
import com.welvelix.common.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The similar-photo recycle bin: cleaned photos move into the bin, its screen lists and restores
 * them, and a photo kept there for more than 7 days is deleted for good by the daily job.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoRecycleBinJobTest {

    @Test
    public void keepsCleanedPhotosRestoresThemAndPurgesExpiredOnes() throws IOException {
        Context context = ApplicationProvider.getApplicationContext();
        File best = createFile("DCIM/Camera/IMG_1.jpg");
        File similar = createFile("DCIM/Camera/IMG_2.jpg");

        moveToBin(context, best, similar);
        assertFalse(similar.exists());
        assertTrue(best.exists());

        PhotoRecycleBinActivity activity = Robolectric.buildActivity(PhotoRecycleBinActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.x8);
        waitFor(() -> list.getAdapter() != null);
        SimilarPhotoGroupAdapter adapter = (SimilarPhotoGroupAdapter) list.getAdapter();
        adapter.selectedPhotos.addAll(adapter.expandableList.groups.get(0).items);
        activity.findViewById(R.id.d1).performClick();
        waitFor(similar::exists);
        RecycledPhotoManager bin = new RecycledPhotoManager(context);
        waitFor(() -> bin.getRecycledPhotoGroups().isEmpty());

        // A photo recycled 8 days ago is purged with its record.
        moveToBin(context, best, similar);
        RecycledPhoto recycled = (RecycledPhoto) bin.getRecycledPhotoGroups().get(0).items.get(0);
        bin.database.database.getWritableDatabase().execSQL("UPDATE photo_recycle_bin SET deleted_time = ?",
                new Object[]{System.currentTimeMillis() - 8 * 86400000L});
        File binFile = RecycleBinPaths.getPhotoRecycleFile(context, recycled.uuid);
        assertTrue(binFile.exists());
        Robolectric.buildService(CleanPhotoRecycleBinJobIntentService.class).create().get()
                .onHandleWork(new Intent());
        assertFalse(binFile.exists());
        assertTrue(bin.getExpiredRecycledPhotos().isEmpty());
    }

    private static void moveToBin(Context context, File best, File similar) {
        PhotoGroup group = new PhotoGroup("IMG");
        SimilarPhoto bestPhoto = new SimilarPhoto(best);
        SimilarPhoto similarPhoto = new SimilarPhoto(similar);
        group.addPhoto(bestPhoto);
        group.addPhoto(similarPhoto);
        List<PhotoGroup> groups = Collections.singletonList(group);
        boolean[] done = {false};
        MoveToRecycleBinTask task = new MoveToRecycleBinTask(context, groups, Collections.singleton(similarPhoto));
        task.listener = new MoveToRecycleBinTask.MoveListener() {
            public void onStarted(String taskId, int totalSize) { }
            public void onProgress(int progress) { }
            public void onFinished(List<PhotoGroup> groups, long savedBytes, int successCount, int failureCount) {
                assertEquals(1, successCount);
                done[0] = true;
            }
        };
        TaskRunner.execute(task);
        waitFor(() -> done[0]);
    }
}
