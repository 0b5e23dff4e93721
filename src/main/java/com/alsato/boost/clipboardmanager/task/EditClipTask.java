/*
 * Replaces the system clipboard text with an edited version from a background task. It removes the
 * original clip's database row when one is given, then sets the new text as the plain-text primary
 * clip and hands the result to the optional callback.
 */
package com.alsato.boost.clipboardmanager.task;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.db.ClipContentDao;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.welvelix.common.task.BaseAsyncTask;

public final class EditClipTask extends BaseAsyncTask<Void, Void, Boolean> {
    private String newText;
    private ClipContent content;
    private ClipboardMonitor manager;
    public EditClipCallback callback;

    @Override
    public final void onComplete(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    public EditClipTask(Context context, ClipContent clip, String newText) {
        this.manager = ClipboardMonitor.getInstance(context);
        this.content = clip;
        this.newText = newText;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final Boolean runInBackground(Void... params) {
        boolean result = false;
        // Null or empty new text returns false before any delete or clipboard change happens.
        if (!TextUtils.isEmpty(this.newText)) {
            // The old entry is removed first; the edited text then becomes the primary clip
            if (this.content != null && !new ClipContentDao(this.manager.appContext).deleteById(this.content.clipId)) {
                ClipboardMonitor.logger.error("Fail to delete clip content, ".concat(String.valueOf(this.content)));
            } else {
                this.manager.clipboardManager.setPrimaryClip(ClipData.newPlainText("set_by_fc_" + System.currentTimeMillis(), this.newText));
                ClipboardMonitor.logger.info("Edit clip content success");
                result = true;
            }
        }
        return result;
    }

    public static interface EditClipCallback {
        public void onResult(boolean result);
    }
}
