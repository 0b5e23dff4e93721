/*
 * Reports running non-system apps as memory junk by asking PhoneBoostManager to enumerate running
 * apps. Each app passed to the inner callback becomes a preselected item sized by its memory
 * usage, and that size is also added to the scan callback's total. The scan returns at once when
 * the manager's storage is not ready, and the inner callback lets the manager poll the scan
 * callback for cancellation. After enumeration, one more preselected summary item is added unless
 * the result is unfinished and still reports running apps.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;

import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.junkItem.MemoryJunkItem;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.business.AppScanCallback;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.model.ScanResult2;
import com.alsato.boost.prime.R;

import java.util.Set;

public final class MemoryScanner extends BaseJunkScanner
{
    public MemoryScanner(Context context, JunkBucket scanConfig, Set<String> excludePathSet) {
        super(context, scanConfig, excludePathSet);
    }

    @Override
    public final void scan(final ScanListener.ScanCallback callback)
    {
        if (!PhoneBoostManager.getInstance(context).storage.isReady())
        {
            return;
        }

        ScanResult2 scanResult = PhoneBoostManager.getInstance(context).getRunningAppsByType(new AppScanCallback()
        {
            @Override
            public final void onAppScanned(long appMemory, boolean isSystemApp, RunningApp app)
            {
                // System apps are skipped and contribute neither size nor an item.
                if (isSystemApp)
                {
                    return;
                }
                long memorySize = app.memoryUsage;
                MemoryJunkItem junkItem = new MemoryJunkItem();
                junkItem.size.set(memorySize);
                junkItem.processName = app.packageName;
                junkItem.selected = true;
                junkItem.runningApp = app;
                junkItem.path = app.label;
                // The item name is the shared category string, while path holds the app label
                // shown to the user.
                junkItem.name = context.getString(R.string.er);

                callback.addSize(memorySize);
                callback.addItem(junkItem);
            }

            @Override
            public final boolean shouldCancel()
            {
                // Lets the manager stop enumerating as soon as the scan callback reports
                // cancellation.
                return callback.isCancelled();
            }
        });

        // By De Morgan, the summary item is added when the scan finished or when no running apps
        // were reported.
        if (!scanResult.finished && scanResult.hasRunningApps())
        {
            return;
        }

        MemoryJunkItem junkItem = new MemoryJunkItem();
        // selected3 is set in this file only on the summary item, which marks it apart from the
        // per-app items.
        junkItem.selected3 = true;
        junkItem.selected = true;
        junkItem.size.set(scanResult.timestamp);
        junkItem.path = context.getString(R.string.a46);
        junkItem.name = context.getString(R.string.er);

        callback.addSize(scanResult.timestamp);
        callback.addItem(junkItem);
    }
}
