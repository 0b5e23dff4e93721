/*
 * Background job that deletes recycled photos whose time in the bin has run out. enqueue schedules
 * the work. onHandleWork asks RecycledPhotoManager for the expired entries and deletes each one,
 * logging successes and failures at different levels.
 */
package com.alsato.boost.similarphoto.service;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.ThinkLog;

import java.util.List;

public class CleanPhotoRecycleBinJobIntentService extends SafeJobIntentService {

    private static final ThinkLog LOG = ThinkLog.fromClass(CleanPhotoRecycleBinJobIntentService.class);

    private RecycledPhotoManager recycleBinManager;

    public static void enqueue(Context context) {
        Intent intent = new Intent(context, CleanPhotoRecycleBinJobIntentService.class);
        // Every call uses the same job id, as JobIntentService requires for all work of one
        // service class.
        safeEnqueueWork(context, CleanPhotoRecycleBinJobIntentService.class, 180907, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // 删除回收站中的图片
        if (recycleBinManager == null) {
            recycleBinManager = new RecycledPhotoManager(this);
        }

        List<RecycledPhoto> recycledPhotos = recycleBinManager.getExpiredRecycledPhotos();
        if (!CollectionUtils.isEmpty(recycledPhotos)) {
            for (RecycledPhoto photo : recycledPhotos) {
                // A failed deletion is only logged; the loop goes on with the remaining photos.
                if (recycleBinManager.deleteRecycledPhoto(photo)) {
                    LOG.detail("Delete photo succeed, " + photo.toString());
                } else {
                    LOG.debug("Delete photo failed, " + photo.toString());
                }
            }
        }
    }

}
