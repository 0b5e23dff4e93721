/*
 * Clears every recorded junk notification by delegating to
 * NotificationCleanManager.cleanAllNotifications. progressCallback forwards the cursor position of
 * each cleared entry to publishProgress. When the work completes, the listener's onFinished is
 * called.
 */
package com.alsato.boost.notificationclean.a;

import android.content.Context;

import com.welvelix.common.task.BaseAsyncTask;

public final class ClearNotificationTask extends BaseAsyncTask<Void, Integer, Void> {

    /**
     * Must be assigned before completion to receive onFinished; a null listener is skipped.
     */
    public ClearFinishedListener listener;
    private final ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public final void onProgress(int progress) {
            publishProgress(progress);
        }
    };
    private NotificationCleanManager manager;

    public ClearNotificationTask(Context context) {
        manager = NotificationCleanManager.getInstance(context);
    }

    @Override
    protected final void onProgressUpdate(Integer... integers) {
        Integer value = integers[0];
        if (listener != null) {
            value.intValue();
        }
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onComplete(Void aVoid) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public final Void runInBackground(Void... voids) {
        // Always yields null, since cleanAllNotifications returns null for its Void type.
        return manager.cleanAllNotifications(progressCallback);
    }

    public interface ClearFinishedListener {

        void onFinished();
    }
}
