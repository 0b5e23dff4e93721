package com.alsato.boost.networkanalysis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sample of network use: the apps with their byte baselines, the device-wide counters at the
 * last snapshot, the bytes of the last interval and the speeds worked out from them.
 */
public final class NetworkSpeedStat {
    public List<AppInfo> apps = new ArrayList<>();

    // Device-wide counters at the last snapshot.
    public long lastTotalTxBytes;
    public long lastTotalRxBytes;

    // Device-wide bytes of the last interval.
    public long txBytes;
    public long rxBytes;

    // Bytes summed over all intervals since the first sample.
    public long totalTxBytes;
    public long totalRxBytes;

    // Bytes per second.
    public long downloadSpeed;
    public long uploadSpeed;
}
