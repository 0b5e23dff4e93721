/*
 * Holds one installed app's display data (label, search name, package, version, install time,
 * size, flags) and acts as an image-loading model keyed by package name. Equality and hashing both
 * derive from packageName, so it must be non-null before an item is hashed or compared.
 */
package com.alsato.boost.appmanager.model;

import com.alsato.boost.common.glide.PackageIconModel;

import java.security.MessageDigest;

public final class AppItem implements PackageIconModel {

    /**
     * Defaults to empty so that sorting and filtering can call compareTo and toLowerCase on it
     * without a null check.
     */
    public String searchName = "";
    public String appName;
    public String packageName;
    public String versionName;
    public long installTime;
    public long size;
    public int flags = 0;

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && obj instanceof AppItem) {
            if (this == obj) {
                equals = true;
            } else if (this.hashCode() == obj.hashCode()) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        String packageName = this.packageName;
        if (packageName != null) {
            // Only the package name feeds the disk cache key digest, so icons are cached per
            // package; a null package name adds nothing.
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
