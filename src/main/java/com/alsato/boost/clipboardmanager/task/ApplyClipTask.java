/*
 * Brings a stored clip back onto the system clipboard from a background task. It deletes the
 * clip's database row through ClipContentDao and, only if a row was removed, sets its text as a
 * new plain-text primary clip, then hands the outcome to the optional callback.
 */
package com.alsato.boost.clipboardmanager.task;

import android.content.ClipData;
import android.content.Context;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.db.ClipContentDao;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.welvelix.common.task.BaseAsyncTask;

public final class ApplyClipTask extends BaseAsyncTask<ClipContent, Void, Boolean> {

    private ClipboardMonitor manager;
    public ApplyClipCallback callback;

    @Override
    public final void onComplete(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    @Override
    public final void onStart() {
    }

    public ApplyClipTask(Context context) {
        this.manager = ClipboardMonitor.getInstance(context);
    }

    @Override
    public final Boolean runInBackground(ClipContent... params) {
        // Only the first parameter is used; a null clip makes the task return false without
        // touching the database or the clipboard.
        ClipContent content = params[0];
        boolean result = false;
        if (content != null) {
            // The stored entry is removed before the text becomes the primary clip again
            if (!new ClipContentDao(this.manager.appContext).deleteById(content.clipId)) {
                ClipboardMonitor.logger.error("Fail to delete clip content, ".concat(String.valueOf(content)));
            } else {
                // The label is set_by_fc_ followed by the current milliseconds, so each applied
                // clip gets its own label.
                this.manager.clipboardManager.setPrimaryClip(ClipData.newPlainText("set_by_fc_" + System.currentTimeMillis(), content.text));
                result = true;
            }
        }
        return result;
    }

    public interface ApplyClipCallback {
        void onResult(boolean result);
    }
}
