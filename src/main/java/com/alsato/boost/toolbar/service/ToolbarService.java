/*
 * Keeps a foreground service alive whose custom notification shows RAM usage, CPU temperature and
 * network speed. On creation it makes the notification channel (Android 8.0+), registers on the
 * default EventBus and posts a first notification before calling startForeground; onStartCommand
 * repeats the post. Three main-thread subscribers store the latest traffic, temperature and RAM
 * values and call refreshNotification, which re-posts the notification and rewrites its widgets.
 * The readings live in static volatile fields, so a recreated service starts from the last values,
 * while the network name belongs to the instance and starts empty. Every post uses the same
 * notification id, so each one replaces the last.
 */
package com.alsato.boost.toolbar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.business.TemperatureSensor;
import com.alsato.boost.cpucooler.event.TemperatureEvent;
import com.alsato.boost.networkanalysis.model.TrafficInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.prime.R;
import com.alsato.boost.toolbar.a.ToolbarNotification;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.rom.RomUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This is the foreground service that show the toolbar notification in the
 * background, and update the content.
 */
public class ToolbarService extends Service {

    private static final ThinkLog logger = ThinkLog.forTag(ToolbarService.class.getSimpleName());

    /** the network traffic information */
    private static volatile long txSpeed = 0;
    private static volatile long rxSpeed = 0;
    /**
     * Like the traffic values these are static, so a new service instance reuses the last reported
     * readings; ramUsage also feeds the first views built in onCreate and onStartCommand.
     */
    private static volatile float cpuTemperature = 0;
    private static volatile int ramUsage = 0;

    /**
     * Not static, so each new instance shows the fallback name text until the next TrafficInfo
     * event arrives.
     */
    private String networkName = "";    // the name of current network

    /**
     * Last notification built by postNotification; startForeground and refreshNotification reuse
     * it, so postNotification must run before them.
     */
    private Notification notification;
    /**
     * Set once in onCreate and used as the notification's timestamp, so refreshes do not change
     * the shown time.
     */
    private long startTime = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        logger.detail("==> onCreate");
        startTime = System.currentTimeMillis();

        // for Android O  (8.0+),
        // we must create NotificationChannel and use it when call Notification.Builder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Must match the channel id given to NotificationCompat.Builder in
                // postNotification, or the notification has no valid channel on Android 8.0+.
                String id = "toolbar";
                NotificationChannel channel = new NotificationChannel(id, getString(R.string.cn),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // On 8.0+ the channel's settings govern sound and vibration, so both are switched
                // off here.
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // post notification when creating service,
        // no matter any toolbar information is loaded yet or not
        postNotification(ToolbarNotification.getInstance(this).buildRemoteViews(ramUsage));

        // start foreground service with notification
        try {
            // Uses the same id as postNotification, so the notification already posted becomes the
            // foreground one; a failure is logged and sent to Crashlytics instead of ending
            // onCreate.
            startForeground(180702, notification);
        } catch (Exception e) {
            logger.error(e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request rebuilds the notification from the current RAM value and re-promotes
        // the service; START_STICKY asks the system to recreate the service after it is killed.
        postNotification(ToolbarNotification.getInstance(this).buildRemoteViews(ramUsage));
        startForeground(180702, notification);
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {

        // Passing true removes the notification along with the foreground state; unregistering
        // afterwards stops events from reaching the destroyed service.
        stopForeground(true);

        // un-register event bus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * post a notification for the service to make it foreground
     * @param remoteViews the remote view to post
     */
    private void postNotification(RemoteViews remoteViews) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The channel id is the one created in onCreate; versions below 8.0 ignore it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "toolbar");
        builder.setCustomContentView(remoteViews);
        builder.setSmallIcon(R.drawable.pw);
        // Secret visibility hides the notification on the lock screen and minimum priority keeps
        // it low in the shade; setWhen pins the shown time to service creation.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET); //-1
        builder.setPriority(NotificationCompat.PRIORITY_MIN); //-2
        builder.setWhen(startTime);
        // Sound is cleared in every case but a custom ROM on exactly Android 6.0 (API 23); a
        // custom ROM on API 24, for example, still gets setSound(null).
        if (!RomUtils.isCustomRom() || Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            builder.setSound(null);
        }

        // Kept in the field so startForeground and refreshNotification post this same object.
        notification = builder.build();
        notificationManager.notify(180702, notification);
    }

    /**
     * Re-posts the notification and refreshes the RAM, CPU temperature and
     * network widgets with the latest values.
     */
    private void refreshNotification() {
        // figure out if download or upload traffic is large
        boolean isUpload = txSpeed > rxSpeed;

        // at first update all widgets
        postNotification(ToolbarNotification.getInstance(this).buildRemoteViews(ramUsage));

        // Each volatile field is read once into a local, so all the widgets below use the same
        // snapshot.
        ToolbarNotification toolbarNotification = ToolbarNotification.getInstance(this);
        int ram = ramUsage;
        float temperature = cpuTemperature;
        // Shows whichever direction is larger, with download winning a tie; tx 2048 and rx 1024
        // give an upload reading of 2048.
        long speed = isUpload ? txSpeed : rxSpeed;
        String name = networkName;
        // Builds the views only if none exist yet, so the setters below never meet a null
        // remoteViews.
        if (toolbarNotification.remoteViews == null) {
            toolbarNotification.buildRemoteViews(ram);
        }

        // RAM usage
        toolbarNotification.remoteViews.setImageViewBitmap(R.id.l5, toolbarNotification.createProgressBitmap(ram));
        toolbarNotification.remoteViews.setTextViewText(R.id.a10,
                toolbarNotification.appContext.getString(R.string.a2i, ram));
        toolbarNotification.remoteViews.setTextColor(R.id.a10, toolbarNotification.getLevelColor(ram));

        // CPU temperature, in the unit chosen by the user
        boolean isCelsius = AppPrefs.getTemperatureUnit(toolbarNotification.appContext) == 1;
        // A unit setting of 1 means Celsius; any other value shows Fahrenheit and converts the
        // reading through TemperatureSensor.
        String unit = isCelsius ? "\u2103" : "\u2109";
        // The color comes from the unconverted reading, so it does not depend on the chosen unit.
        toolbarNotification.remoteViews.setTextColor(R.id.a1u, TemperatureSensor.getTemperatureColor(temperature));
        float displayTemperature = !isCelsius ? TemperatureSensor.convertTemperature(temperature) : temperature;
        // The cast truncates, so 41.7 degrees shows as 41 followed by the unit sign.
        toolbarNotification.remoteViews.setTextViewText(R.id.a1u, (int) displayTemperature + unit);

        // network speed
        String speedText;
        // An up arrow and one color mark upload, a down arrow and another mark download;
        // AndroidUtils formats the byte count, and /s is appended.
        if (isUpload) {
            speedText = "\u2191" + AndroidUtils.formatFileSize(speed) + "/s";
            toolbarNotification.remoteViews.setTextColor(R.id.a0a,
                    toolbarNotification.appContext.getResources().getColor(R.color.br));
        } else {
            speedText = "\u2193" + AndroidUtils.formatFileSize(speed) + "/s";
            toolbarNotification.remoteViews.setTextColor(R.id.a0a,
                    toolbarNotification.appContext.getResources().getColor(R.color.k5));
        }
        toolbarNotification.remoteViews.setTextViewText(R.id.a0a, speedText);
        // A null or empty network name falls back to a fixed string resource.
        if (!TextUtils.isEmpty(name)) {
            toolbarNotification.remoteViews.setTextViewText(R.id.xj, name);
        } else {
            toolbarNotification.remoteViews.setTextViewText(R.id.xj,
                    toolbarNotification.appContext.getString(R.string.a5l));
        }

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(180702, notification);


    }

    /**
     * Listen to network traffic and show the speed difference
     * @param trafficInfo the network traffic
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(TrafficInfo trafficInfo) {
        // update data
        txSpeed = trafficInfo.txBytes;
        // The byte counts are stored as the speeds, and the name replaces the previous one, before
        // the widgets are redrawn.
        rxSpeed = trafficInfo.rxBytes;
        networkName = trafficInfo.name;
        refreshNotification();
    }

    /**
     * Listen to cpu temperature updates
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdate(TemperatureEvent event) {
        // Delivered on the main thread like the other subscribers, so refreshNotification only
        // runs there.
        cpuTemperature = event.temperature;
        refreshNotification();
    }

    /**
     * Listen to RAM usage updates
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRamUsageStateUpdate(MemoryInfoHolder holder) {
        // getUsedPercent gives the percentage that drives the RAM widgets and the first views
        // built in onCreate.
        ramUsage = holder.memoryInfo.getUsedPercent();
        refreshNotification();
    }
}
