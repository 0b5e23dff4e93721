package com.alsato.boost.networkanalysis.model;

import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.util.StringUtils;

import java.security.MessageDigest;

/**
 * Equality uses package name plus uid. hashCode uses only the package name, which stays consistent
 * because equal objects share a package name. packageName must be non-null for hashCode and
 * equals.
 */
public final class AppInfo implements PackageIconModel, Comparable
{
    // App name
    public String label;

    // Package name
    public String packageName;
    private String keyHash;

    // This app's os process user id
    public int uid;

    // App's data size and cache size
    public long cacheSize = 0;
    public long dataSize = 0;

    // Upload size.
    public long txBytes = 0;
    // Download size.
    public long rxBytes = 0;

    // Whether this is a high priority app.
    public boolean highPriority = false;

    // Per-uid byte counters at the last sample; the next sample's bytes are measured from them.
    public long lastTxBytes = 0;
    public long lastRxBytes = 0;

    // Whether the uid has any recorded traffic at all.
    public boolean hasTraffic = false;

    public AppInfo(String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public final String getPackageName()
    {
        return this.packageName;
    }

    /**
     * keyHash follows the label: it is the hash of a non-empty label, and null otherwise.
     */
    public final void setLabel(String label)
    {
        this.label = label;
        if (!TextUtils.isEmpty(this.label))
        {
            this.keyHash = StringUtils.hash(this.label);
        }
        else
        {
            keyHash = null;
        }
    }

    /**
     * The Glide disk cache key comes from the package name only, so icons are cached per package
     * whatever the label or uid.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest digest)
    {
        if (packageName != null)
        {
            digest.update(packageName.getBytes(CHARSET));
        }
    }

    @Override
    public final int hashCode()
    {
        return this.packageName.hashCode();
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof AppInfo))
        {
            return false;
        }
        AppInfo other = (AppInfo) o;
        return packageName.equals(other.packageName) && uid == other.uid;
    }

    @Override
    public final int compareTo(Object another)
    {
        AppInfo info = (AppInfo) another;
        int priority = highPriority ? 1 : 0;
        int otherPriority = info.highPriority ? 1 : 0;
        if (otherPriority - priority != 0)
        {
            return otherPriority - priority;
        }
        // The negation gives descending order of total traffic: a total of 500 bytes sorts before
        // 200.
        return -Long.compare((rxBytes + txBytes), (info.rxBytes + info.txBytes));
    }
}
