/*
 * Scans running apps in the background through PhoneBoostManager's filtered scan and reports the
 * result to a Listener. onStart tells the listener the boost began. runTask returns a Pair of the
 * apps' total memory and app count, and keeps the scan's finished flag in a field. onFinish
 * unpacks the Pair, using zero for null parts, and passes it to the listener with that flag. The
 * scan callback is used only to check for cancellation.
 */
package com.alsato.boost.shortcutboost.task;

import android.content.Context;

import androidx.core.util.Pair;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.List;

public final class ShortcutBoostTask extends BaseAsyncTask {

    /**
     * Written by runTask and read by onFinish, so it is only meaningful after runTask completes.
     */
    private boolean hasKilledApps;
    private PhoneBoostManager boostManager;
    public Listener listener;
    private final AppScanCallback boostCallback = new AppScanCallback() {
        @Override
        public boolean shouldCancel() {
            // Lets the scan stop early when this task has been cancelled; per-app progress is
            // ignored.
            return isCancelled();
        }

        @Override
        public void onAppScanned(long totalSize, boolean completed, RunningApp runningApp) {
        }
    };

    public ShortcutBoostTask(Context context) {
        boostManager = PhoneBoostManager.getInstance(context);
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onBoostStarted();
        }
    }

    @Override
    public final Object runTask(Object... params) {
        ScanResult2 result = boostManager.getRunningAppsByFilter(boostCallback);
        // The reported hasKilledApps flag is the scan's finished field, not a check of the list.
        hasKilledApps = result.finished;
        List<RunningApp> runningApps = result.runningApps;
        Long totalMemory = boostManager.getTotalMemory(runningApps);
        // A null list counts as zero apps; getTotalMemory still receives the null list.
        Integer killedAppCount = runningApps != null ? runningApps.size() : 0;
        return new Pair<>(totalMemory, killedAppCount);
    }

    @Override
    public final void onFinish(Object result) {
        Pair pair = (Pair) result;
        if (listener != null) {
            // A null part of the Pair becomes 0, so the listener always gets primitive values.
            long totalKilledMemory = pair.first != null ? (long) pair.first : 0;
            int killedAppCount = pair.second != null ? (int) pair.second : 0;
            listener.onBoostResult(hasKilledApps, totalKilledMemory, killedAppCount);
        }
    }

    public interface Listener {
        void onBoostStarted();

        void onBoostResult(boolean hasKilledApps, long killedMemory, int killedAppCount);
    }
}
