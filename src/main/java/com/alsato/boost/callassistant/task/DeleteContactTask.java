/*
 * Deletes one contact row by its _id from either the whitelist or the blacklist table, chosen by
 * the whitelist flag. It reaches the tables through the DAO helpers held by CallAssistantManager,
 * and the callback then receives the same contact.
 */
package com.alsato.boost.callassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.task.BaseAsyncTask;

public final class DeleteContactTask extends BaseAsyncTask {
    public Callback callback;
    private boolean whitelist;
    private ContactInfo contact;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    public DeleteContactTask(Context context, boolean whitelist, ContactInfo contact) {
        this.context = context.getApplicationContext();
        this.whitelist = whitelist;
        this.contact = contact;
    }

    @Override
    public final void onFinish(Object result) {
        // Fires whether or not a row was deleted, since runTask reports no outcome.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onDeleted(contact);
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        if (whitelist) {
            CallAssistantManager manager = CallAssistantManager.getInstance(context);
            long contactId = contact.id;
            // An id of zero or below is not used in a query. A warning is logged and nothing is
            // deleted, so id 0 leaves the table unchanged.
            if (contactId <= 0L) {
                CallAssistantManager.LOG.warn("id is empty");
            } else {
                manager.whitelistDb.dbHelper.getWritableDatabase().delete("call_block_whitelist", "_id=?", new String[]{String.valueOf(contactId)});
            }
        } else {
            CallAssistantManager manager = CallAssistantManager.getInstance(context);
            long contactId = contact.id;
            if (contactId <= 0L) {
                CallAssistantManager.LOG.warn("id is empty");
            } else {
                manager.blacklistDb.dbHelper.getWritableDatabase().delete("call_block_blacklist", "_id=?", new String[]{String.valueOf(contactId)});
            }
        }

        return null;
    }

    public interface Callback {
        void onDeleted(ContactInfo contactInfo);
    }
}
