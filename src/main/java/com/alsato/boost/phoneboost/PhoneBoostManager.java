/*
 * Keeps one process-wide instance that forwards running-app scans and memory totals to
 * AppSettings, returning its results unchanged.
 */
package com.alsato.boost.phoneboost;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;

import java.util.Collection;

/**
 * 负责清理操作的类
 */
public class PhoneBoostManager {
    /**
     * The instance holds the AppSettings built from the first Context passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static PhoneBoostManager instance;
    public AppSettings storage;

    private PhoneBoostManager(Context context) {
        storage = AppSettings.getInstance(context);
    }

    /**
     * Locks only while the instance is still null; every later call returns the existing one and
     * ignores its Context.
     */
    public static PhoneBoostManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneBoostManager.class) {
                if (instance == null) {
                    instance = new PhoneBoostManager(context);
                }
            }
        }
        return instance;
    }

    public final ScanResult2 getRunningAppsByType(AppScanCallback callback) {
        return storage.scanRunningAppsByType(callback);
    }

    public final ScanResult2 getRunningAppsByFilter(AppScanCallback callback) {
        return storage.scanRunningAppsByFilter(callback);
    }

    /**
     * The running apps for auto boost.
     */
    public final ScanResult2 scanRunningApps(AppScanCallback callback) {
        // Makes the same call as getRunningAppsByFilter.
        return storage.scanRunningAppsByFilter(callback);
    }

    public final long getTotalMemory(Collection<RunningApp> runningApps) {
        return storage.getTotalMemory(runningApps, false);
    }
}
