/*
 * Holds one package's notification interception setting and also acts as an icon model keyed by
 * package name. Equality and hashing use packageName alone. Sorting puts higher intercept types
 * first, then orders by a name key derived from the label.
 */
package com.alsato.boost.notificationclean.model;

import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.text.SortKeyUtils;

import java.security.MessageDigest;

public final class AppNotificationConfig implements PackageIconModel, Comparable {
    public String packageName;
    public String label;
    private String sortKey;
    public int interceptType;

    public AppNotificationConfig(String pkgName) {
        this.packageName = pkgName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    /**
     * A sort key is computed only for a non-empty label. Setting a null or empty label keeps any
     * earlier sort key.
     */
    public final void setLabel(String label) {
        this.label = label;
        if (!TextUtils.isEmpty(this.label)) {
            this.sortKey = SortKeyUtils.getSortKey(this.label);
        }
    }

    /**
     * Falls back from the sort key to the raw label, then to the package name, so unlabeled
     * configs sort by package name.
     */
    private String getSortName() {
        if (this.sortKey != null) {
            return this.sortKey;
        } else if (this.label != null) {
            return this.label;
        } else {
            return this.packageName;
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (packageName != null) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public final int hashCode() {
        return this.packageName.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AppNotificationConfig)) {
            return false;
        }

        AppNotificationConfig other = (AppNotificationConfig) obj;
        return this.packageName.equals(other.packageName);
    }

    /**
     * Negating the comparison sorts intercept types in descending order. For types 1 and 0,
     * Integer.compare gives 1, this returns -1, and the type-1 config comes first. Ties fall back
     * to sort names in ascending order.
     */
    @Override
    public final int compareTo(Object o) {
        AppNotificationConfig other = (AppNotificationConfig) o;

        // sort by interceptType
        int result = Integer.compare(this.interceptType, other.interceptType);
        if (result != 0) {
            return -result;
        }
        return this.getSortName().compareTo(other.getSortName());
    }
}
