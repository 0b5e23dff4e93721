/*
 * Turns a duration in milliseconds into a minutes or seconds string from resources.
 */
package com.alsato.boost.appdiary.report;

import android.content.Context;

import com.alsato.boost.prime.R;

public final class UsageTimeFormatter {

    public static String formatDuration(Context context, long timeMills) {
        // Above one minute, whole minutes are shown: 150000 ms gives 2, while exactly 60000 ms
        // gives 60 seconds.
        if (timeMills > 60 * 1000L) {
            return context.getString(R.string.tv, timeMills / (60 * 1000L));
        } else {
            return context.getString(R.string.tw, timeMills / 1000L);
        }
    }
}
