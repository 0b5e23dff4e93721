/*
 * Holds one app's package name and its lazily loaded label, and serves as both a sortable list
 * item and an icon-loading model. Ordering uses a display name that falls back from the sort key
 * to the label to the raw package name. Equality and hashing rest only on packageName, which must
 * be non-null before either is used.
 */
package com.alsato.boost.batterysaver.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.text.SortKeyUtils;
import com.welvelix.common.util.AndroidUtils;

import java.security.MessageDigest;

/**
 * save the app info
 */
public class PackageName implements PackageIconModel, Comparable {
    private static final ThinkLog LOG = ThinkLog.getLogger(PackageName.class);
    public String packageName;
    public String appName;
    private String sortName;

    public PackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(@NonNull Object other) {
        PackageName oPackageName = (PackageName) other;
        // Before loadLabel has run, items compare by packageName; after it, an item with a
        // non-empty label compares by its sort key.
        return getDisplayName().compareTo(oPackageName.getDisplayName());
    }

    private String getDisplayName() {
        if (sortName != null) {
            return sortName;
        }

        if (appName != null) {
            return appName;
        }

        return packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (packageName != null) {
            // The disk cache key is just the package name's bytes, so every icon request for one
            // package shares one cache entry; a null name adds nothing.
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof PackageName)) {
            return false;
        }

        // Two instances match when their packageName hash codes match, which is how the adapter's
        // HashSet finds selected items.
        return this == o || hashCode() == o.hashCode();
    }

    @Override
    public String toString() {
        return "PackageName: " + packageName;
    }

    // Loads the app's label once and derives the sort name from it
    public final void loadLabel(Context context) {
        // A non-null appName marks the label as loaded. If getAppName returned null, the next
        // call tries again.
        if (appName != null) {
            return;
        }
        appName = AndroidUtils.getAppName(context, packageName);
        if (!TextUtils.isEmpty(appName)) {
            sortName = SortKeyUtils.getSortKey(appName);
        }
    }
}
