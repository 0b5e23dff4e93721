package com.alsato.boost.junkclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.cleaner.task.CleanJunkTask;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.welvelix.common.task.BaseAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The junk clean job: the scan finds the app caches and apk files put on external storage, each
 * in its own category, and cleaning the selected items deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanJobTest {

    @Test
    public void scanFindsJunkAndCleanDeletesIt() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File storage = Environment.getExternalStorageDirectory();
        File cacheFile = write(new File(storage, "Android/data/" + context.getPackageName() + "/cache/c.tmp"), 3000);
        File apkFile = write(new File(storage, "Download/old.apk"), 5000);

        JunkScanner scanner = new JunkScanner(context);
        scanner.startScan(false);
        SparseArray<JunkBucket> buckets = scanner.runScanTasks();

        JunkBucket cache = buckets.get(0);
        assertEquals(1, cache.items.size());
        assertEquals(context.getPackageName(), ((CacheJunkItem) cache.items.get(0)).cacheKey);
        assertEquals(3000, cache.totalSize.get());
        JunkBucket apks = buckets.get(2);
        assertEquals(1, apks.items.size());
        ApkJunkItem apk = (ApkJunkItem) apks.items.get(0);
        assertEquals(apkFile.getAbsolutePath(), apk.apkPath);
        // Not a readable apk: counted as broken and preselected.
        assertEquals(-1, apk.installStatus);
        assertTrue(apk.selected);
        // Every bucket is marked done.
        for (int i = 0; i < buckets.size(); i++) {
            assertEquals(2, buckets.valueAt(i).count);
        }

        List<JunkItem> selected = new ArrayList<>();
        selected.add(cache.items.get(0));
        selected.add(apk);
        CleanJunkTask task = new CleanJunkTask(context, new JunkItemSummary(selected));
        AtomicLong cleaned = new AtomicLong(-1);
        task.listener = new CleanJunkTask.CleanJunkListener() {
            @Override
            public void onCleaned(long size) {
                cleaned.set(size);
            }

            @Override
            public void onTaskCancelled() {
            }
        };
        BaseAsyncTask.runTask(task);
        long end = System.currentTimeMillis() + 10000;
        while (cleaned.get() < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(8000, cleaned.get());
        assertFalse(cacheFile.exists());
        assertFalse(apkFile.exists());
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
