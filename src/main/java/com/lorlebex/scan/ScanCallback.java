/*
 * Receiver for the scan events that CloudScanner's main-thread handler forwards. After onError,
 * onResult or onCancel, no further events arrive.
 */
package com.lorlebex.scan;

import com.cloudscan.sdk.data.AppInfo;

import java.util.List;

public abstract class ScanCallback {
    public abstract void onCancel();

    public abstract void onComplete();

    public abstract void onError(int errorCode);

    public abstract void onProgress(int current, int total, AppInfo appInfo);

    public abstract void onResult(List<AppInfo> list);

    public abstract void onStart();
}
