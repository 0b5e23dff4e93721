package com.alsato.boost.whatsappcleaner.ui.service;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.welvelix.common.ThinkLog;

import java.util.List;

/**
 * Deletes the WhatsApp files that have stayed in the recycle bin for more than 7 days, with their
 * records. MainPresenter enqueues it once a day.
 */
public class CleanFileRecycleBinJobIntentService extends SafeJobIntentService {

    private static final ThinkLog LOG = ThinkLog.fromClass(CleanFileRecycleBinJobIntentService.class);

    private RecycleBinManager recycleBinManager;

    /**
     * Every enqueue of this service uses the same job id, as JobIntentService requires.
     */
    public static void enqueue(Context context) {
        Intent intent = new Intent(context, CleanFileRecycleBinJobIntentService.class);
        safeEnqueueWork(context, CleanFileRecycleBinJobIntentService.class, 180909, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        if (recycleBinManager == null) {
            recycleBinManager = new RecycleBinManager(this);
        }

        List<RecycledFile> recycledFiles = recycleBinManager.getExpiredRecycledFiles();
        if (!CollectionUtils.isEmpty(recycledFiles)) {
            for (RecycledFile file : recycledFiles) {
                // A failed delete is logged and the loop moves on to the next file.
                if (recycleBinManager.deleteRecycledFile(file)) {
                    LOG.detail("Delete file succeed, " + file.toString());
                } else {
                    LOG.debug("Delete file failed, " + file.toString());
                }
            }
        }
    }
}
