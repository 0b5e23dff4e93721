/*
 * Loads the stored whitelist or blacklist from CallAssistantManager, picked by the whitelist flag.
 * It then passes the list through ContactLookupHelper.fillContactNames, and the callback receives
 * what that call returns.
 */
package com.alsato.boost.callassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.ContactLookupHelper;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

public final class LoadListedContactsTask extends BaseAsyncTask {
    public Callback callback;
    private boolean whitelist;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    public LoadListedContactsTask(Context context, boolean whitelist) {
        this.whitelist = whitelist;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onFinish(Object _result) {
        List<ContactInfo> result = (List<ContactInfo>) _result;
        Callback callback = this.callback;
        if (callback != null) {
            callback.onLoaded(result);
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        List<ContactInfo> contactInfoList;
        if (whitelist) {
            contactInfoList = CallAssistantManager.getInstance(context).getWhitelist();
        } else {
            contactInfoList = CallAssistantManager.getInstance(context).getBlacklist();
        }

        // Names are filled in a separate step after the database read. onFinish gets this method's
        // return value, not the raw list read from the manager.
        return ContactLookupHelper.fillContactNames(context, contactInfoList);
    }

    public interface Callback {
        void onLoaded(List<ContactInfo> contactInfoList);
    }

}
