/*
 * Represents an installed package for lists and icon loading, identified only by package name.
 * Equality and hashing use packageName, which must be non-null. Ordering uses a sort key taken
 * from the label-derived key, the label, or the package name, in that order of preference.
 */
package com.alsato.boost.phoneboost.model;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.text.SortKeyUtils;
import com.welvelix.common.util.AndroidUtils;

import java.security.MessageDigest;

public final class InstalledApp implements PackageIconModel, Comparable {
    public String label;
    private String labelHash;
    public String packageName;

    public InstalledApp(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (this.packageName != null) {
            // The icon cache key depends on the package name alone.
            messageDigest.update(this.packageName.getBytes(CHARSET));
        }
    }

    /**
     * Loads the label once; the sort key is computed only here, and only when the loaded label is
     * non-empty.
     */
    public final String getAppLabel(Context context) {
        if (label == null) {
            label = AndroidUtils.getAppName(context, packageName);
            if (!TextUtils.isEmpty(label)) {
                labelHash = SortKeyUtils.getSortKey(label);
            }
        }
        return label;
    }

    /**
     * Falls back in turn: the key from getAppLabel, then any label set directly, then the package
     * name.
     */
    private String getSortKey() {
        if (labelHash != null) {
            return this.labelHash;
        }
        if (label != null) {
            return this.label;
        }
        return this.packageName;
    }

    @Override
    public final int hashCode() {
        return this.packageName.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof InstalledApp)) {
            return false;
        }
        return this.packageName.equals(((InstalledApp) obj).packageName);
    }

    @Override
    public final int compareTo(Object obj) {
        InstalledApp that = (InstalledApp) obj;
        return getSortKey().compareTo(that.getSortKey());
    }
}
