/*
 * Works through the monitor in the background and reports back in two steps. Before the work
 * starts, onStart passes the task's taskId to onTextLoaded; when it finishes, onComplete sends the
 * boolean from deleteAllClipContents to onResult.
 */
package com.alsato.boost.clipboardmanager.task;

import android.content.Context;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.welvelix.common.task.BaseAsyncTask;

/**
 * Task that asks the monitor to delete every stored clip and reports whether it did.
 */
public final class LoadPrimaryClipTask extends BaseAsyncTask<Void, Void, Boolean> {

    private ClipboardMonitor manager;
    public LoadPrimaryClipCallback callback;

    @Override
    public final void onComplete(Boolean result) {
        if (this.callback != null) {
            // Unboxing here throws if a null result arrives.
            this.callback.onResult(result.booleanValue());
        }
    }

    public LoadPrimaryClipTask(Context context) {
        this.manager = ClipboardMonitor.getInstance(context);
    }

    @Override
    public final void onStart() {
        if (this.callback != null) {
            this.callback.onTextLoaded(this.taskId);
        }
    }

    @Override
    public final Boolean runInBackground(Void... params) {
        return this.manager.deleteAllClipContents();
    }

    public interface LoadPrimaryClipCallback {
        void onResult(boolean z);

        void onTextLoaded(String str);
    }
}
