/*
 * Wraps a package name as a sortable item that also serves as an icon model, whose disk cache key
 * is the package name. Sorting uses a normalized key built from the app label once loadLabel has
 * run, and otherwise the label or the package name.
 */
package com.alsato.boost.applock.c;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.text.SortKeyUtils;
import com.welvelix.common.util.AndroidUtils;

import java.security.MessageDigest;
import java.util.Objects;

public class PackageItem implements PackageIconModel, Comparable {

    @SuppressWarnings("unused")
    private static final ThinkLog logger = ThinkLog.getLogger(PackageItem.class);

    private String sortKey;
    private String label;
    public String packageName;

    public PackageItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(Object o) {
        PackageItem that = (PackageItem) o;
        // Items without a loaded label compare by package name, so load labels first for a
        // consistent order.
        return getSortKey().compareTo(that.getSortKey());
    }

    private String getSortKey() {
        if (sortKey != null) {
            return sortKey;
        }

        if (label != null) {
            return label;
        }

        return packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // A null package name adds nothing to the digest; the bytes use the CHARSET constant
        // inherited through the implemented interface.
        if (packageName != null) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PackageItem && (this == obj || hashCode() == obj.hashCode());
    }

    @Override
    public String toString() {
        return "PackageName: " + packageName;
    }

    public final String getLabel(Context context) {
        loadLabel(context);
        return label;
    }

    public final void loadLabel(Context context) {
        // The label is cached after the first non-null result and kept as AndroidUtils.getAppName
        // returns it; sortKey is set only when the label is non-empty.
        if (label != null) {
            return;
        }

        label = AndroidUtils.getAppName(context, packageName);
        if (!TextUtils.isEmpty(label)) {
            sortKey = SortKeyUtils.getSortKey(label);
        }
    }
}
