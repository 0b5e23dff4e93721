/*
 * Builds the starting bookmark list as HistoryRecord entries, each holding a title, a URL and a
 * drawable icon id, and offers a lazily created single instance of the class.
 */
package com.alsato.boost.securebrowser.core;

import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class DefaultBookmarks {
    private static DefaultBookmarks instance;

    private DefaultBookmarks() {
    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner test keeps two
     * threads that both saw null from each creating an instance.
     */
    public static DefaultBookmarks getInstance() {
        if (instance == null) {
            synchronized (DefaultBookmarks.class) {
                if (instance == null) {
                    instance = new DefaultBookmarks();
                }
            }
        }

        return instance;
    }

    /**
     * Static, so it needs no instance; each call builds a fresh list of four new records, so a
     * caller may change what it gets back without affecting later calls.
     */
    public static List<HistoryRecord> getDefaultBookmarks() {
        List<HistoryRecord> records = new ArrayList<>();
        HistoryRecord record = new HistoryRecord();
        record.title = "Google";
        record.url = "http://www.google.com/";
        record.iconResId = R.drawable.gz;
        records.add(record);
        record = new HistoryRecord();
        record.title = "Youtube";
        record.url = "https://www.youtube.com/";
        record.iconResId = R.drawable.jf;
        records.add(record);
        record = new HistoryRecord();
        record.title = "Facebook";
        record.url = "http://www.facebook.com/";
        record.iconResId = R.drawable.go;
        records.add(record);
        record = new HistoryRecord();
        record.title = "Amazon";
        record.url = "http://www.amazon.com/";
        record.iconResId = R.drawable.ed;
        records.add(record);
        return records;
    }
}
