/*
 * Wraps a block-history cursor and resolves the phone_number and block_time column indexes once in
 * the constructor, so each getter reads the current row without a fresh lookup.
 */
package com.alsato.boost.callassistant.database;

import android.database.Cursor;

import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.welvelix.common.database.CursorHolder;

public final class BlockHistoryCursor extends CursorHolder<BlockHistoryItem> {

    private int phoneNumberIndex;
    private int blockTimeIndex;

    public BlockHistoryCursor(Cursor cursor) {
        super(cursor);
        phoneNumberIndex = cursor.getColumnIndex("phone_number");
        blockTimeIndex = cursor.getColumnIndex("block_time");
    }

    public final String getPhoneNumber() {
        return cursor.getString(phoneNumberIndex);
    }

    /**
     * block_time is declared TEXT, and getLong reads the stored value back as a number.
     */
    public final long getBlockTime() {
        return cursor.getLong(blockTimeIndex);
    }
}
