/*
 * Holds the timer, its task, the stat being updated and the listener for periodic traffic
 * sampling. MonitorTask reads all of these through the holder on the timer's thread, so the
 * listener is called off the main thread. cancelTimer stops the sampling.
 */
package com.alsato.boost.networkanalysis.monitor;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TimerTask持有者。
 */
public final class TimerTaskHolder
{
    public Timer timer;

    public TimerTask timerTask;

    // 网络监听器实例。
    public ResultCallback listener;

    public NetworkSpeedStat networkStat;

    Context context;

    public TimerTaskHolder(Context context)
    {
        this.context = context;
    }

    /**
     * Each reference is set to null after it is cancelled, so a repeated call finds nothing to
     * cancel.
     */
    public final void cancelTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if(timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * One timer run: fills the stat held here with the traffic since its last snapshot, works out
     * the speeds over the two-second period and reports the stat with the apps that have traffic.
     */
    public static final class MonitorTask extends TimerTask
    {
        private final TimerTaskHolder holder;

        public MonitorTask(TimerTaskHolder holder)
        {
            this.holder = holder;
        }

        @Override
        public final void run()
        {
            NetworkSpeedStat stat = NetworkMonitor.getInstance(holder.context).fillTrafficStats(holder.networkStat);
            if (stat == null)
            {
                return;
            }
            stat.totalTxBytes += stat.txBytes;
            stat.totalRxBytes += stat.rxBytes;
            // Integer division by the two-second period gives bytes per second, so 3001 bytes sent
            // becomes an upload speed of 1500.
            stat.uploadSpeed = stat.txBytes / 2;
            stat.downloadSpeed = stat.rxBytes / 2;

            // AppInfo equality uses package name and uid, so duplicate entries collapse into one
            // set member.
            Set<AppInfo> apps = new HashSet<>();
            for (AppInfo app : stat.apps)
            {
                if (app.hasTraffic)
                {
                    apps.add(app);
                }
            }
            // The listener is read once into a local, so the null check and the call use the same
            // listener even if it is reassigned in the meantime.
            ResultCallback callback = holder.listener;
            if (callback != null)
            {
                callback.onResult(stat, apps);
            }
        }
    }

    public interface ResultCallback
    {
        void onResult(NetworkSpeedStat stat, Set<AppInfo> infoSet);
    }
}
