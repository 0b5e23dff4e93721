/*
 * Identifies an app by package name for Glide icon loading and caching; usageTime and lastUsedTime
 * travel with it but play no part in the cache key or hash.
 */
package com.alsato.boost.appdiary.model;

import com.alsato.boost.common.glide.PackageIconModel;

import java.security.MessageDigest;
import java.util.Objects;

public final class PackageIconKey implements PackageIconModel {
    public String packageName;
    public long usageTime;
    public long lastUsedTime;

    public PackageIconKey(String pkgName) {
        packageName = pkgName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // A null package name adds nothing to the digest.
        if (packageName != null) {
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(packageName);
    }

    /**
     * Keys compare equal when their package-name hashes match; the two time fields are ignored.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof PackageIconKey && (this == obj || hashCode() == obj.hashCode());
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

}
