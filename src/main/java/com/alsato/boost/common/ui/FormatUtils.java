/*
 * Static helpers that turn file sizes, temperatures, timestamps and durations into display text.
 * It also holds two UI actions: closing a dialog fragment found by tag and sending the user to the
 * home screen. formatRelativeTime and formatRelativeTimeWithClock walk the same ladder of cases:
 * future, under a minute, under an hour, since local midnight, the 24 hours before it, since the
 * week start, and older. Their last steps read day and week boundaries cached in two static
 * fields, recomputed once the current time leaves their window. formatDateTime instead counts days
 * from time-zone-shifted epoch millis and uses no cache.
 */
package com.alsato.boost.common.ui;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;

public class FormatUtils {
    private static final ThinkLog LOG = ThinkLog.getLogger(FormatUtils.class);
    /**
     * Start of the local day last computed by getTodayStartMillis; 0 means not yet computed, and
     * the value is reused while now stays within the 24 hours after it.
     */
    private static long cachedDayStartMillis = 0L;
    /**
     * Start of the week last computed by getWeekStartMillis; 0 means not yet computed, and the
     * value is reused while now stays within the 7 days after it.
     */
    private static long cachedWeekStartMillis = 0L;

    private FormatUtils() {
    }

    /**
     * Does nothing when no fragment has the tag. BaseDialogFragment instances are dismissed
     * through dismissInHost; any other fragment falls back to dismiss(), and any exception
     * it throws is ignored.
     */
    public static void dismissDialogByTag(FragmentActivity host, String tag) {
        // The cast throws ClassCastException if the tag belongs to a fragment that is not a
        // DialogFragment; a tag with no fragment gives null.
        DialogFragment dialogFragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment == null) {
            return;
        }

        if (dialogFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialogFragment).dismissInHost(host);
            return;
        }

        try {
            dialogFragment.dismiss();
        } catch (Exception e) {
            // Ignore
        }

    }

    public static Pair<String, String> formatFileSize(long size) {
        String formattedSize;
        String unit;

        // Sizes from 0 to 1023 return the raw number with the unit KB, without any division.
        if (size == 0) {
            return new Pair<>("0", "KB");
        } else if (size < 1024) {
            formattedSize = String.valueOf(size);
            return new Pair<>(formattedSize, "KB");
        } else {
            // ix is the power of 1024 the size reaches. For example, 1536 gives
            // log(1536)/log(1024) ≈ 1.06, so ix is 1, the unit is K and 1536/1024 = 1.5, returning
            // ("1.5", "KB").
            int ix = (int) (Math.log(size) / Math.log(1024));
            unit = "" + "KMGTPE".charAt(ix - 1);
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            formattedSize = String.format(Locale.US, "%.1f", ((double) size) / Math.pow(1024, ix));
            unit += "B";
            return new Pair<>(formattedSize, unit);
        }
    }

    public static String formatTemperature(Context context, float temperature) {
        // Unit 1 formats the raw value with string yl; every other stored unit first converts the
        // value through CpuCoolerManager.convertTemperature and formats it with ym.
        int temperatureUnit = AppPrefs.getTemperatureUnit(context);
        if (temperatureUnit == 1) {
            return context.getString(R.string.yl, temperature);
        } else {
            return context.getString(R.string.ym, CpuCoolerManager.convertTemperature(temperature));
        }
    }

    private static long getTodayStartMillis() {
        long currentMillis = System.currentTimeMillis();
        if (cachedDayStartMillis > 0 && currentMillis > cachedDayStartMillis && currentMillis < cachedDayStartMillis + 24 * 60 * 60 * 1000) {
            return cachedDayStartMillis;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentMillis));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        cachedDayStartMillis = calendar.getTime().getTime();
        return cachedDayStartMillis;
    }

    /**
     * Steps back DAY_OF_WEEK - 1 days from today's midnight, so weeks begin on Calendar.SUNDAY
     * whatever the locale. On a Wednesday, DAY_OF_WEEK is 4 and the start is today's midnight
     * minus 3 × 86,400,000 ms.
     */
    private static long getWeekStartMillis() {
        long currentMillis = System.currentTimeMillis();
        if (cachedWeekStartMillis > 0 && currentMillis > cachedWeekStartMillis && currentMillis < cachedWeekStartMillis + 7 * 24 * 60 * 60 * 1000) {
            return cachedWeekStartMillis;
        }

        // Today's start is fetched first so the week start lands on a local midnight.
        long todayStartMillis = getTodayStartMillis();
        Calendar calendar = Calendar.getInstance(LocaleUtils.getLocale());
        calendar.setTime(new Date(currentMillis));
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        cachedWeekStartMillis = todayStartMillis - (day_of_week - 1) * 24 * 60 * 60 * 1000;

        return cachedWeekStartMillis;
    }

    public static String formatRelativeTime(Context context, long time) {
        long relativeTime;
        long now = System.currentTimeMillis();
        long diff = now - time;

        String relativeTimeString;
        Date date = new Date(time);
        // relativeTime is the absolute gap; the branches below only use it once now >= time, where
        // it equals diff.
        if (diff >= 0) {
            relativeTime = diff;
        } else {
            relativeTime = -diff;
        }

        try {
            // Future times skip relative wording and show MM/dd/yyyy in the default locale.
            if (now < time) {
                relativeTimeString = "" + formatShortDate(time);
            } else if (relativeTime < 60 * 1000) {
                relativeTimeString = context.getString(R.string.pv);
            } else if (relativeTime < 60 * 60 * 1000) {
                // For gaps from one minute to under an hour, DateUtils gives an abbreviated span
                // in whole minutes; a null result becomes an empty string.
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                relativeTimeString = null != charSequence ? charSequence.toString() : "";
            } else {
                long todayMillis = getTodayStartMillis();
                // From here the gap is at least an hour. Times after local midnight get string
                // a5j, and times in the 24 hours before midnight get a72.
                if (time > todayMillis) {
                    relativeTimeString = context.getString(R.string.a5j);
                } else if (time > todayMillis - 24 * 60 * 60 * 1000) {
                    relativeTimeString = context.getString(R.string.a72);
                } else if (time > getWeekStartMillis()) {
                    // Earlier times since the week start show the full weekday name in the app
                    // locale.
                    relativeTimeString = new SimpleDateFormat("EEEE", LocaleUtils.getLocale()).format(date);
                } else {
                    CharSequence charSequence = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    relativeTimeString = null != charSequence ? charSequence.toString() : "";
                }
            }
        } catch (UnknownFormatConversionException e) {
            // Any UnknownFormatConversionException from the branches above falls back to the short
            // date.
            relativeTimeString = formatShortDate(time);
        }

        return relativeTimeString;
    }

    /**
     * Follows the same case ladder as formatRelativeTime, but formats future times with
     * AndroidUtils.formatDate. It appends a clock in every case except the under-a-minute and
     * under-an-hour ones.
     */
    public static String formatRelativeTimeWithClock(Context context, long time) {
        long relativeTime;
        long now = System.currentTimeMillis();
        long diff = now - time;

        String relativeTimeString;
        Date date = new Date(time);
        if (diff >= 0) {
            relativeTime = diff;
        } else {
            relativeTime = -diff;
        }
        // Built with Locale.US and a leading space, so it can be appended directly and its digits
        // stay ASCII.
        String clockString = new SimpleDateFormat(" HH:mm", Locale.US).format(date);

        try {
            if (now < time) {
                relativeTimeString = AndroidUtils.formatDate(time) + clockString;
            } else if (relativeTime < 60 * 1000) {
                relativeTimeString = context.getString(R.string.pv);
            } else if (relativeTime < 60 * 60 * 1000) {
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                // A null span here falls back to the clock alone instead of an empty string.
                relativeTimeString = null != charSequence ? charSequence.toString() : clockString;
            } else {
                long todayMillis = getTodayStartMillis();
                if (time > todayMillis) {
                    relativeTimeString = context.getString(R.string.a5j) + clockString;
                } else if (time > todayMillis - 24 * 60 * 60 * 1000) {
                    relativeTimeString = context.getString(R.string.a72) + clockString;
                } else if (time > getWeekStartMillis()) {
                    relativeTimeString = new SimpleDateFormat("EEEE", LocaleUtils.getLocale()).format(date) + clockString;
                } else {
                    CharSequence charSequence = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    relativeTimeString = null != charSequence ? charSequence.toString() : "";

                    relativeTimeString += clockString;
                }
            }
        } catch (UnknownFormatConversionException e) {
            relativeTimeString = AndroidUtils.formatDate(time) + clockString;
        }

        return relativeTimeString;
    }

    private static String formatShortDate(long timeMillis) {
        Date date = new Date();
        date.setTime(timeMillis);
        // Uses the JVM default locale, unlike the weekday and medium-date formats, which use
        // LocaleUtils.getLocale().
        return new java.text.SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
    }

    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets this start from a non-activity context; launch failures are reported to
        // Crashlytics rather than thrown.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Day differences count local midnights in the default time zone, as in formatRelativeTime;
     * year differences count from epoch millis.
     */
    public static String formatDateTime(Context context, long timestamp) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The Date is reset to the timestamp, so it and clockString describe the formatted time,
        // not now.
        date.setTime(timestamp);

        String resultString;
        String dateString;
        String clockString = new SimpleDateFormat(" HH:mm", Locale.US).format(date);

        try {
            if (now < timestamp) {
                dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date);
                resultString = dateString + clockString;
            } else {

                // Both times are shifted by the default time zone offset, so a day changes at
                // local midnight; 23:59 and 00:01 the next local day still give 1.
                TimeZone timeZone = TimeZone.getDefault();
                long localNow = now + timeZone.getOffset(now);
                long localTimestamp = timestamp + timeZone.getOffset(timestamp);
                // Future times never reach here, so daysAgo is 0 or more.
                int daysAgo = (int) (localNow / DateUtils.DAY_IN_MILLIS - localTimestamp / DateUtils.DAY_IN_MILLIS);
                if (daysAgo == 0) {
                    dateString = context.getString(R.string.a5j);

                    resultString = dateString + clockString;
                } else if (daysAgo == 1) {
                    dateString = context.getString(R.string.a72);

                    resultString = dateString + clockString;
                } else {
                    // Years are counted as fixed 365-day blocks from the epoch, not calendar
                    // years, so the switch to showing the year need not happen on January 1.
                    int yearsAgo = (int) (now / DateUtils.YEAR_IN_MILLIS - timestamp / DateUtils.YEAR_IN_MILLIS);
                    if (yearsAgo == 0) {
                        // The default locale is set to the app locale for the DateUtils call and
                        // put back in finally, even if formatting throws.
                        Locale earlierLocale = Locale.getDefault();
                        Locale.setDefault(LocaleUtils.getLocale());
                        try {
                            dateString = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                            resultString = dateString + clockString;
                        } finally {
                            Locale.setDefault(earlierLocale);
                        }
                    } else {
                        dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date);

                        resultString = dateString + clockString;
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            LOG.info(e.getMessage());
            dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getLocale()).format(date);
            resultString = dateString + clockString;
        }

        return resultString;
    }

    public static String formatDuration(long durationMs) {
        // Picks the largest unit the duration reaches, with one decimal. 5,400,000 ms gives "1.5
        // h", 90,000 ms gives "1.5 m", 1,500 ms gives "1.5 s", and 999 ms stays "999 ms"; negative
        // values also end in the ms form.
        if (durationMs >= 60 * 60 * 1000) {
            return String.format(Locale.US, "%.1f h", durationMs / (1.0f * 60 * 60 * 1000));
        }
        if (durationMs >= 60 * 1000) {
            return String.format(Locale.US, "%.1f m", durationMs / (1.0f * 60 * 1000));
        }
        if (durationMs >= 1000) {
            return String.format(Locale.US, "%.1f s", durationMs / 1000.0f);
        }
        return durationMs + " ms";
    }
}
