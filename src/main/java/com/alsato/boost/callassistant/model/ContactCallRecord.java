/*
 * Pairs a contact with a call time; BlockHistoryAdapter renders each pair as one row.
 */
package com.alsato.boost.callassistant.model;

public final class ContactCallRecord {

    public ContactInfo contact;
    public long callTime;

    public ContactCallRecord(ContactInfo contact, long callTime) {
        this.contact = contact;
        this.callTime = callTime;
    }
}
