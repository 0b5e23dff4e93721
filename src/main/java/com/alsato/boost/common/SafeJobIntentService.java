package com.alsato.boost.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.crashlytics.android.Crashlytics;

/**
 * Enqueues work and reports an {@link IllegalArgumentException} to Crashlytics instead of throwing it.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    /**
     * Only IllegalArgumentException is caught and reported. Any other exception still reaches the
     * caller.
     */
    public static void safeEnqueueWork(Context context, Class cls, int jobId, Intent work) {
        try {
            enqueueWork(context, cls, jobId, work);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
    }
}
