/*
 * Collects running apps from a scan in descending memory order, along with the scan's timestamp
 * and finished flag.
 */
package com.alsato.boost.phoneboost.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ScanResult2 {
    public boolean finished = false;
    public List<RunningApp> runningApps;
    public long timestamp;

    public final boolean hasRunningApps() {
        return this.runningApps != null && !this.runningApps.isEmpty();
    }

    // Inserts the app keeping the list sorted by memory usage, largest first
    public final void addRunningApp(RunningApp app) {
        // The list is created on the first insertion, so it stays null until an app is added.
        if (this.runningApps == null) {
            this.runningApps = new ArrayList();
        }
        int pos = 0;
        Iterator it = this.runningApps.iterator();
        // Equal usages keep earlier entries first, as in the scan task's listener.
        while (it.hasNext() && ((RunningApp) it.next()).memoryUsage >= app.memoryUsage) {
            pos++;
        }
        this.runningApps.add(pos, app);
    }
}
