/*
 * Builds block history records. runTask reads all history entries from CallAssistantManager,
 * resolves each phone number to a ContactInfo through ContactLookupHelper, and pairs it with its
 * block time in a ContactCallRecord. onFinish casts the returned list and passes it to the
 * optional callback.
 */
package com.alsato.boost.callassistant.task;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.ContactLookupHelper;
import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.alsato.boost.callassistant.model.ContactCallRecord;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadBlockHistoryTask extends BaseAsyncTask {

    private static final ThinkLog log = ThinkLog.forTag(LoadBlockHistoryTask.class.getSimpleName());

    public Callback callback;

    private CallAssistantManager manager;
    @SuppressLint("StaticFieldLeak")
    private Context context;

    public LoadBlockHistoryTask(Context context) {
        this.context = context.getApplicationContext();
        manager = CallAssistantManager.getInstance(this.context);
    }

    @Override
    public final void onFinish(Object _result) {
        List<ContactCallRecord> result = (List<ContactCallRecord>) _result;

        Callback callback = this.callback;
        if (callback != null) {
            callback.onLoaded(result);
        }
    }

    @Override
    public final Object runTask(Object[] params) {
        List<BlockHistoryItem> blockHistoryItems = manager.getCallHistory();
        log.detail("call block history list size: " + blockHistoryItems.size());
        // Sized for the case where every history entry resolves to a contact.
        List<ContactCallRecord> callRecordList = new ArrayList<>(blockHistoryItems.size());
        for (BlockHistoryItem blockHistoryItem : blockHistoryItems) {
            // Looks up one number per call, so n history entries cost n lookups. The first element
            // of each result is taken as that number's contact.
            List<ContactInfo> contactInfoList = ContactLookupHelper.lookupContactsByNumbers(context,
                    Collections.singletonList(blockHistoryItem.phoneNumber));
            ContactInfo contactInfo = contactInfoList.get(0);
            // Entries whose lookup gives null are dropped, so the result can be shorter than the
            // history and keeps its order otherwise.
            if (contactInfo == null) {
                continue;
            }

            log.detail("Block time: " + blockHistoryItem.blockTime);
            ContactCallRecord record = new ContactCallRecord(contactInfo, blockHistoryItem.blockTime);
            callRecordList.add(record);
        }

        return callRecordList;
    }

    public interface Callback {
        void onLoaded(List<ContactCallRecord> callRecordList);
    }

}
