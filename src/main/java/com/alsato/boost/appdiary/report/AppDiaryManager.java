/*
 * Builds a daily app usage report and schedules the alarm that triggers it. queryUsageSummary
 * reads the last day of usage stats. collectUsageStats filters them, merges them per package and
 * orders them by foreground time. buildReport then takes the top two apps. scheduleDailyReport
 * sets a repeating alarm aimed at a broadcast receiver, and cancelDailyReport removes it through a
 * matching PendingIntent. ReportTask runs buildReport; when it gets a result, it opens the report
 * screen and records the day, which stops scheduling for the rest of that day.
 */
package com.alsato.boost.appdiary.report;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alsato.boost.appdiary.config.DiaryPrefs;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.alsato.boost.appdiary.model.PackageIconKey;
import com.alsato.boost.appdiary.receiver.AppDiaryNotificationPublisher;
import com.alsato.boost.appdiary.ui.activity.AppDiaryReportActivity;
import com.alsato.boost.common.PermissionHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppDiaryManager {
    public static final ThinkLog logger = ThinkLog.getLogger(AppDiaryManager.class);
    @SuppressLint("StaticFieldLeak")
    private static AppDiaryManager instance;
    public Context context;

    /**
     * Keeps the application context so the singleton never holds an activity.
     */
    private AppDiaryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later callers get the same instance whatever
     * context they pass.
     */
    public static AppDiaryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDiaryManager.class) {
                if (instance == null) {
                    instance = new AppDiaryManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean isUsageStatsSupported() {
        // Usage stats reporting is limited to API level 22 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public final AppUsageSummary queryUsageSummary() {
        AppUsageSummary summary = new AppUsageSummary();
        Calendar calendar = Calendar.getInstance();
        // The query window starts at the same clock time yesterday.
        calendar.add(Calendar.DATE, -1);
        @SuppressWarnings("ResourceType")
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        if (usageStatsManager == null) {
            logger.debug("Fail to get UsageStatsManager");
            return summary;
        }
        // Daily buckets can list one package more than once; collectUsageStats merges those
        // repeats.
        List<UsageStats> list = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), System.currentTimeMillis());
        collectUsageStats(context, summary, list);
        return summary;
    }

    /**
     * Changes the given list in place: entries that fail the filter are removed from it, not just
     * skipped.
     */
    public final void collectUsageStats(Context context, AppUsageSummary summary, List<UsageStats> list) {
        if (list.size() <= 0) {
            logger.notice("UsageStats is empty");
            return;
        }
        Set<String> excludedPackages = AndroidUtils.getLauncherPackageNames(context);
        Map<String, PackageIconKey> visiblePackages = new HashMap<>();
        Iterator<UsageStats> iterator = list.iterator();
        while (iterator.hasNext()) {
            UsageStats usageStats = iterator.next();
            String packageName = usageStats.getPackageName();
            // Drops packages with no foreground time, packages that are not installed, system
            // packages and launcher packages.
            if (usageStats.getTotalTimeInForeground() <= 0 || !AndroidUtils.isAppInstalled(context, packageName) || AndroidUtils.isSystemApp(context, packageName) || excludedPackages.contains(packageName)) {
                iterator.remove();
                continue;
            }
            // A package can appear in more than one daily bucket. Its times are summed and the
            // latest last use is kept.
            if (visiblePackages.containsKey(packageName)) {
                PackageIconKey entry = visiblePackages.get(packageName);
                entry.usageTime = entry.usageTime + usageStats.getTotalTimeInForeground();
                entry.lastUsedTime = Math.max(entry.lastUsedTime, usageStats.getLastTimeUsed());
            } else {
                PackageIconKey entry = new PackageIconKey(packageName);
                entry.usageTime = usageStats.getTotalTimeInForeground();
                entry.lastUsedTime = usageStats.getLastTimeUsed();
                visiblePackages.put(packageName, entry);
            }
        }

        List<PackageIconKey> entries = new ArrayList<>(visiblePackages.values());
        // Orders entries by foreground time, largest first, and adds them to the summary in that
        // order.
        Collections.sort(entries, new Comparator<PackageIconKey>() {
            @Override
            public int compare(PackageIconKey o1, PackageIconKey o2) {
                return (int) (o2.usageTime - o1.usageTime);
            }
        });
        for (PackageIconKey entry : entries) {
            summary.addEntry(entry);
        }
    }

    public final AppUsageReport buildReport() {
        AppUsageSummary appUsageSummary = queryUsageSummary();
        // A summary with no usage time gives no report, so callers must handle null.
        if (appUsageSummary.totalUsageTime <= 0) {
            logger.notice("No app usage summary data to report");
            return null;
        }
        AppUsageReport report = new AppUsageReport();
        List<PackageIconKey> entries = appUsageSummary.entries;
        // Fewer than three apps also gives null, even though only the first two entries are read
        // below.
        if (entries.size() < 3) {
            logger.notice("Apps used less than 3, avoid to report");
            return null;
        }
        // uid gets the app count. packageName and excludedTime take the top app's name and time,
        // and label and otherTime take the second app's. With times of 50, 30 and 10 minutes, uid
        // is 3 and excludedTime is the 50-minute value.
        report.uid = entries.size();
        report.totalTime = appUsageSummary.totalUsageTime;
        report.packageName = entries.get(0).packageName;
        report.excludedTime = entries.get(0).usageTime;
        report.label = entries.get(1).packageName;
        report.otherTime = entries.get(1).usageTime;
        return report;
    }

    private PendingIntent createReportIntent() {
        Intent intent = new Intent(context, AppDiaryNotificationPublisher.class);
        // Scheduling and cancelling build this intent the same way, so the PendingIntents match
        // and cancel removes the scheduled alarm.
        return PendingIntent.getBroadcast(context, 190315, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final long getReportTimeMillis() {
        Calendar reportTime = Calendar.getInstance();
        // Default hour, kept when the stored time's hour part is not a number.
        int h = 20;
        String dailyReportTime = DiaryPrefs.getDailyReportTime(context);
        try {
            // Only the part before the first colon is read, so "21:30" gives hour 21 and the
            // minutes are ignored.
            h = Integer.valueOf(dailyReportTime.split(":")[0]);
        } catch (NumberFormatException e) {
            logger.error(e);
        }
        reportTime.setTimeInMillis(System.currentTimeMillis());
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, giving today at the
        // report hour exactly, even if that time has already passed.
        reportTime.set(11, h);
        reportTime.set(12, 0);
        reportTime.set(13, 0);
        reportTime.set(14, 0);
        return reportTime.getTimeInMillis();
    }

    public final void scheduleDailyReport() {
        if (!AppDiaryManager.isUsageStatsSupported() || !PermissionHelper.isUsageGranted(context)) {
            return;
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Nothing is scheduled on a day when ReportTask has already recorded a report.
        if (DiaryPrefs.getLastReportDayOfYear(context) != day) {
            long initialNotifyTime = getReportTimeMillis();
            // For example, with report hour 20 and the time now 21:15, today at 20:00 is already
            // past, so the first alarm moves to tomorrow at 20:00.
            if (System.currentTimeMillis() > initialNotifyTime) {
                logger.detail("Alarm time needed one more day set up");
                initialNotifyTime += AlarmManager.INTERVAL_DAY;
            }
            String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(initialNotifyTime);
            logger.detail("startDailyReportAlarmNotification at " + initialNotifyTime + " " + formatDate);
            @SuppressWarnings("ResourceType")
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null)
                return;
            // RTC_WAKEUP fires on wall-clock time and wakes the device; the alarm then repeats
            // every day from the first time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, initialNotifyTime, AlarmManager.INTERVAL_DAY, createReportIntent());
        }
    }

    public final void cancelDailyReport() {
        @SuppressWarnings("ResourceType")
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(createReportIntent());
        }
    }

    public static final class ReportTask extends BaseAsyncTask<Void, Void, AppUsageReport> {
        @SuppressLint("StaticFieldLeak")
        private Context context;

        public ReportTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public final AppUsageReport runTask(Void... params) {
            return AppDiaryManager.getInstance(context).buildReport();
        }

        @Override
        public final void onFinish(AppUsageReport report) {
            // A null report means too little data, so nothing is shown and the day is not
            // recorded; a later schedule call may still set the alarm that day.
            if (report != null) {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                AppDiaryReportActivity.startReport(context, report);
                DiaryPrefs.setLastReportDayOfYear(context, day);
            }
        }
    }
}
