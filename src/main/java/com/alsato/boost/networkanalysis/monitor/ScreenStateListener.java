package com.alsato.boost.networkanalysis.monitor;

import android.os.SystemClock;

import com.alsato.boost.common.receiver.ScreenStateReceiver;

public final class ScreenStateListener implements ScreenStateReceiver.Listener {
    final NetworkMonitor monitor;

    public ScreenStateListener(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onScreenOn() {
        // Start monitoring with a fresh token
        monitor.monitorToken = SystemClock.elapsedRealtime();
        // Any thread started under an earlier token sees the mismatch at its next loop check and
        // exits, so only this one keeps sampling.
        monitor.startMonitor();
    }

    @Override
    public final void onScreenOff() {
        // Stop monitoring; the running thread exits once the token changes
        monitor.monitorToken = 0;
    }
}
