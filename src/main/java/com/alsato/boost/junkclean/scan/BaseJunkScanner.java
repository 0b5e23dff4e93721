/*
 * Shared base for junk scanners: it holds the application context, the scan config and the
 * excluded paths, all package-private so subclasses read them directly.
 */
package com.alsato.boost.junkclean.scan;

import android.content.Context;

import com.alsato.boost.junkclean.model.JunkBucket;

import java.util.Set;

public abstract class BaseJunkScanner implements ScanListener {
    Context context;
    JunkBucket scanConfig;
    Set<String> excludedPaths;

    BaseJunkScanner(Context context, JunkBucket scanConfig, Set<String> excludedPaths) {
        // Only the application context is kept, so a scanner never holds an activity alive.
        this.context = context.getApplicationContext();
        this.scanConfig = scanConfig;
        this.excludedPaths = excludedPaths;
    }
}
