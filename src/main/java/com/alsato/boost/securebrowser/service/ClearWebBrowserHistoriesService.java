/*
 * Background job that prunes browsing history. With the clear_all extra it deletes every
 * browser_history row and all favicons. Otherwise it drops temporary favicons, deletes rows last
 * visited more than 60 days ago, then trims to about the 2000 most recent. deleteHistories removes
 * rows one at a time and deletes a host's favicon once no history row for that host remains.
 */
package com.alsato.boost.securebrowser.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.JobIntentService;

import com.alsato.boost.securebrowser.core.FavIconCache;
import com.alsato.boost.securebrowser.database.BrowserHistoryDao;
import com.welvelix.common.ThinkLog;

public class ClearWebBrowserHistoriesService extends JobIntentService {
    private static final ThinkLog log = ThinkLog.getLogger(ClearWebBrowserHistoriesService.class);

    public static void start(Context context, Intent intent) {
        // Work queued here runs on a background thread under this fixed job id.
        enqueueWork(context, ClearWebBrowserHistoriesService.class, 1009, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // A missing extra counts as false, taking the trimming path.
        if (intent.getBooleanExtra("clear_all", false)) {
            BrowserHistoryDao browserHistoryDao = new BrowserHistoryDao(ClearWebBrowserHistoriesService.this);
            // A null where clause deletes all rows and returns how many were removed.
            int rows = browserHistoryDao.database.getWritableDatabase().delete("browser_history", null, null);
            log.notice("Browsing history cleared, rows: ".concat(String.valueOf(rows)));
            log.notice("Clear all fav icons");
            FavIconCache.getInstance().clearFavIcons();
            FavIconCache.getInstance().clearTempFavIcons();
        } else {
            FavIconCache.getInstance().clearTempFavIcons();
            long timeThreshold;

            BrowserHistoryDao browserHistoryDao = new BrowserHistoryDao(ClearWebBrowserHistoriesService.this);
            Cursor cursor = null;
            try {
                // The L suffix keeps the math in long: 60 days is 5,184,000,000 ms, which would
                // overflow an int.
                timeThreshold = System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000; // 60 days
                cursor = browserHistoryDao.getOlderThan(new String[]{"_id", "host"}, timeThreshold);
                if (cursor != null) {
                    log.notice("Delete browser histories too early, timeThreshold: " + timeThreshold + ", rows: " + cursor.getCount());
                    deleteHistories(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    // Reset so the later finally does not close this cursor again if the next
                    // query throws.
                    cursor = null;
                }
            }

            try {
                int keptAll = 2000;
                // Limit 2000 newest first, so the last row is the 2000th most recent visit.
                cursor = browserHistoryDao.database.getReadableDatabase().query("browser_history", new String[]{"last_visit_time_utc"}, null, null, null, null, "last_visit_time_utc DESC", String.valueOf(keptAll));
                // Skipped on an empty table. With fewer than 2000 rows the last row is the oldest
                // and nothing is strictly older, so nothing is deleted.
                if (cursor != null && cursor.moveToLast()) {
                    // E.g. with 2500 rows the 2000th newest time T is taken and rows older than T
                    // are removed; rows tied at T survive, so slightly more than 2000 may remain.
                    timeThreshold = cursor.getLong(cursor.getColumnIndex("last_visit_time_utc"));
                    log.notice("Delete browser histories too many, keptRows: " + keptAll + ", timeThreshold: " + timeThreshold);
                    Cursor tooMuchCursor = null;
                    try {
                        tooMuchCursor = browserHistoryDao.getOlderThan(new String[]{"_id", "host"}, timeThreshold);
                        if (tooMuchCursor != null) {
                            log.notice("Delete browser histories too early, timeThreshold: " + timeThreshold + ", rows: " + tooMuchCursor.getCount());
                            deleteHistories(tooMuchCursor);
                        }
                    } finally {
                        if (tooMuchCursor != null) {
                            tooMuchCursor.close();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The cursor must contain _id and host columns.
     */
    private void deleteHistories(Cursor cursor) {
        BrowserHistoryDao browserHistoryDao = new BrowserHistoryDao(ClearWebBrowserHistoriesService.this);

        if (cursor.moveToFirst()) {
            int historyIdColumn = cursor.getColumnIndex("_id");
            int urlHostColumn = cursor.getColumnIndex("host");

            do {
                long historyId = cursor.getLong(historyIdColumn);
                String urlHost = cursor.getString(urlHostColumn);

                //Delete history
                SQLiteDatabase db = browserHistoryDao.database.getWritableDatabase();
                // The row is deleted before counting, so the count leaves it out.
                db.delete("browser_history", "_id=?", new String[]{String.valueOf(historyId)});

                //Delete favicon if all related urls are deleted.
                int count = browserHistoryDao.countByHost(urlHost);
                // Zero means no remaining history row uses this host, so its favicon is removed.
                if (count <= 0) {
                    log.detail("Delete fav icon, urlHost: ".concat(String.valueOf(urlHost)));
                    FavIconCache.getInstance().deleteFavIcon(urlHost);
                }
            } while (cursor.moveToNext());
        }
    }
}
