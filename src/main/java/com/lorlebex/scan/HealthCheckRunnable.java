/*
 * Picks the host for later scans, stores it under host_url, then posts message 0 to the scanner.
 * The message carries 200 on success, or the toErrorCode value if anything throws. Only the CHN
 * region is probed. If its first host fails the status check, the shared hostUrls entry and the
 * scanner's hostUrl switch to a fallback host, and the second probe's result changes nothing.
 */
package com.lorlebex.scan;

import com.cloudscan.sdk.data.PrefsUtil;
import com.cloudscan.sdk.data.Region;

public final class HealthCheckRunnable implements Runnable {
    final CloudScanner scanner;

    public HealthCheckRunnable(CloudScanner scannerObj) {
        this.scanner = scannerObj;
    }

    @Override
    public final void run() {
        try {
            if (this.scanner.region == Region.CHN) {
                CloudScanClient cloudScanClient = new CloudScanClient(this.scanner.context, this.scanner.connectionTimeout, this.scanner.socketTimeout);
                boolean isReachable = cloudScanClient.isReachable((String) CloudScanner.hostUrls.get(this.scanner.region) + "status");
                new StringBuilder()
                        .append((String) CloudScanner.hostUrls.get(this.scanner.region))
                        .append(" server is health ")
                        .append(isReachable);
                if (!isReachable) {
                    // This writes to the static hostUrls map, so every CloudScanner sees the
                    // fallback host from then on.
                    CloudScanner.hostUrls.put(this.scanner.region, "https://sla-cn.lorlebex.com/");
                    this.scanner.hostUrl = (String) CloudScanner.hostUrls.get(this.scanner.region);
                    boolean isReachable2 = cloudScanClient.isReachable((String) CloudScanner.hostUrls.get(this.scanner.region) + "status");
                    new StringBuilder()
                            .append((String) CloudScanner.hostUrls.get(this.scanner.region))
                            .append(" server is health ")
                            .append(isReachable2);
                }
            }
            // For regions other than CHN, hostUrl is stored exactly as the constructor set it.
            // scan reads this preference back before each request.
            PrefsUtil.putString(this.scanner.context, "host_url", this.scanner.hostUrl);
            this.scanner.sendMessage(0, Integer.valueOf(200));
        } catch (Exception e) {
            // An exception skips the preference write, so scan uses any earlier stored host_url or
            // the default.
            this.scanner.sendMessage(0, Integer.valueOf(CloudScanner.toErrorCode(e)));
        }
    }
}
