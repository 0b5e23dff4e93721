/*
 * Runs a single clip through the monitor's deleteClip call in the background and passes the
 * boolean it returns to the optional callback.
 */
package com.alsato.boost.clipboardmanager.task;

import android.content.Context;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.welvelix.common.task.BaseAsyncTask;

public final class InsertClipTask extends BaseAsyncTask<ClipContent, Void, Boolean> {
    private ClipboardMonitor manager;
    public InsertClipCallback callback;

    @Override
    public final void onComplete(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    public InsertClipTask(Context context) {
        this.manager = ClipboardMonitor.getInstance(context);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final Boolean runInBackground(ClipContent... params) {
        // Only params[0] is read; any further clips passed in are ignored.
        ClipContent content = params[0];
        return manager.deleteClip(content);
    }

    public static interface InsertClipCallback {
        public void onResult(boolean result);
    }
}
