/*
 * Loads every phone contact through ContactLookupHelper.getAllPhoneContacts in runTask and hands
 * the list to the callback in onFinish. It reads neither the blacklist nor the whitelist table.
 */
package com.alsato.boost.callassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.callassistant.business.ContactLookupHelper;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

public class LoadBlockedContactsTask extends BaseAsyncTask {
    private static final ThinkLog log = ThinkLog.getLogger(LoadBlockedContactsTask.class);
    public Callback callback;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    public LoadBlockedContactsTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final void onFinish(Object _result) {
        List<ContactInfo> result = (List<ContactInfo>) _result;
        // The size is logged only when a callback is set, so without one the result is dropped
        // silently.
        if (callback != null) {
            log.detail("size: " + result.size());
            callback.onLoaded(result);
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        return ContactLookupHelper.getAllPhoneContacts(context);
    }

    public interface Callback {
        void onLoaded(List<ContactInfo> contacts);
    }
}
