/*
 * Adds a set of contacts to one of the two call lists through CallAssistantManager, keeping only
 * the application context. runTask does the write and returns null, and onFinish then notifies the
 * optional callback.
 */
package com.alsato.boost.callassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Set;

public final class BlockContactsTask extends BaseAsyncTask {
    public Callback callback;
    private Set<ContactInfo> contacts;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private boolean block;

    public BlockContactsTask(Context context, boolean block, Set<ContactInfo> contacts) {
        this.context = context.getApplicationContext();
        this.block = block;
        this.contacts = contacts;
    }

    @Override
    public final void onFinish(Object result) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        // The block flag chooses which of the two manager methods receives the whole set in one
        // call.
        if (block) {
            CallAssistantManager.getInstance(context).addToWhitelist(contacts);
        } else {
            CallAssistantManager.getInstance(context).addToBlacklist(contacts);
        }

        return null;
    }

    public interface Callback {
        void onFinished();
    }
}
