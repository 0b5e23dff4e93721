/*
 * Removes selected entries from call_block_hisotry, one delete per record, matching both the phone
 * number and the block time. It then notifies the optional callback once runTask has returned.
 */
package com.alsato.boost.callassistant.task;

import android.content.Context;

import com.alsato.boost.callassistant.database.BlockHistoryDao;
import com.alsato.boost.callassistant.model.ContactCallRecord;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.Set;

public final class DeleteBlockHistoryTask extends BaseAsyncTask {
    public Callback callback;
    private Set<ContactCallRecord> records;
    private BlockHistoryDao historyDao;

    public DeleteBlockHistoryTask(Context context, Set<ContactCallRecord> records) {
        this.records = records;
        historyDao = new BlockHistoryDao(context.getApplicationContext());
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
        for (ContactCallRecord record : records) {
            BlockHistoryDao historyDao = this.historyDao;
            String phoneNumber = record.contact.phoneNumber;
            // The call time is turned into text to compare against the TEXT column: 1700000000000
            // becomes "1700000000000". Every row with that number and exactly that text is
            // deleted.
            String blockTime = String.valueOf(record.callTime);
            historyDao.dbHelper.getWritableDatabase()
                    .delete("call_block_hisotry", "phone_number=? AND block_time=?", new String[]{phoneNumber, blockTime});
        }

        return null;
    }

    public interface Callback {
        void onFinished();
    }
}
