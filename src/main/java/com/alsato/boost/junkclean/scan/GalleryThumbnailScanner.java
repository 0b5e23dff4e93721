/*
 * Scans the DCIM/.thumbnails folder on shared external storage and reports its thumbnail files to
 * the scan callback as one gallery-thumbnail junk item. Each file whose lowercased name ends in
 * ".jpg" or ".jpg.hwbk" adds its absolute path and length to the item, and adds its length to the
 * callback's running total as soon as it is seen. The item is passed to the callback only after
 * the loop, and only when the summed size is above zero.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.GalleryThumbnailJunkItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.Set;

public class GalleryThumbnailScanner extends BaseJunkScanner
{
    private static final ThinkLog logger = ThinkLog.getLogger(GalleryThumbnailScanner.class);

    public GalleryThumbnailScanner(Context context, JunkBucket scanConfig, Set<String> excludePathSet) {
        super(context, scanConfig, excludePathSet);
    }

    @Override
    public final void scan(ScanListener.ScanCallback callback)
    {
        File thumbnailDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
        GalleryThumbnailJunkItem galleryThumbnailJunkItem = new GalleryThumbnailJunkItem();
        if (thumbnailDir.exists())
        {
            // listFiles returns null when the folder cannot be read or is not a directory, hence
            // the null check before looping.
            File[] fileList = thumbnailDir.listFiles();
            if (fileList != null && fileList.length > 0)
            {
                for (File file : fileList)
                {
                    // Lowercasing makes the suffix test case-insensitive, so "A.JPG" and
                    // "a.jpg.HWBK" both count.
                    String fileName = file.getName().toLowerCase();
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpg.hwbk"))
                    {
                        galleryThumbnailJunkItem.paths.add(file.getAbsolutePath());
                        long fileLength = file.length();
                        galleryThumbnailJunkItem.size.addAndGet(fileLength);
                        callback.addSize(fileLength);
                    }
                }
            }
            // This item starts unselected, unlike the memory and residual items, so the user has
            // to pick it before it is cleaned.
            galleryThumbnailJunkItem.selected = false;
            galleryThumbnailJunkItem.path = context.getString(R.string.pk);
            // An empty folder, or one whose matching files are all zero-length, yields no item,
            // although addSize may already have been called with 0.
            if (galleryThumbnailJunkItem.size.get() > 0)
            {
                callback.addItem(galleryThumbnailJunkItem);
            }
        }
        else
        {
            logger.detail("DCIM thumbnail dir does not exist");
        }
    }
}
