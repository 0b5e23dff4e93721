/*
 * Pairs a phone number with the time, in epoch milliseconds, its call was blocked.
 */
package com.alsato.boost.callassistant.model;

public final class BlockHistoryItem {

    public String phoneNumber;
    public long blockTime;

    public BlockHistoryItem(String phoneNumber, long blockTime) {
        this.phoneNumber = phoneNumber;
        this.blockTime = blockTime;
    }
}
