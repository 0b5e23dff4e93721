package com.alsato.boost.junkclean;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.ui.activity.CleanJunkActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The junk clean job: the scan finds the app caches and apk files put on external storage, each
 * in its own category, and cleaning the selected junk from the scan screen deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanJobTest {

    @Test
    public void scanScreenListsJunkAndCleanDeletesIt() {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File cacheFile = write(cacheFile(context), 3000);
        File apkFile = write(apkFile(), 5000);

        ScanJunkActivity activity = Robolectric.buildActivity(ScanJunkActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.s1);
        waitFor(20000, () -> list.getAdapter() != null);
        Button cleanButton = activity.findViewById(R.id.c5);
        assertTrue(cleanButton.isEnabled());
        cleanButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanJunkActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CleanJunkActivity.class, next).setup();
        waitFor(20000, () -> !cacheFile.exists() && !apkFile.exists());
    }

    @Test
    public void scanSortsJunkIntoItsCategories() {
        Context context = ApplicationProvider.getApplicationContext();
        write(cacheFile(context), 3000);
        File apkFile = write(apkFile(), 5000);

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
        // Apks go to the apk bucket, not the ad bucket; every bucket is marked done.
        assertFalse(buckets.get(1).items.stream().anyMatch(item -> item instanceof ApkJunkItem));
        for (int i = 0; i < buckets.size(); i++) {
            assertEquals(2, buckets.valueAt(i).count);
        }
    }

    private static File cacheFile(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/cache/c.tmp");
    }

    private static File apkFile() {
        return new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
    }

    private static File write(File file, int size) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
