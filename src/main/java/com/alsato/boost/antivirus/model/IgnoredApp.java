/*
 * An app identified by its package name, used both as a list row and as a Glide icon model.
 * Equality, hashing and the disk cache key all rest on the package name alone, so two instances
 * with different labels still count as the same app. Ordering uses a lazily loaded label or the
 * sort key derived from it.
 */
package com.alsato.boost.antivirus.model;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.text.SortKeyUtils;

import java.security.MessageDigest;

public final class IgnoredApp implements PackageIconModel, Comparable {

    public String mPackageName;
    public String mLabel;
    private String mSortKey;

    public IgnoredApp(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String getPackageName() { return mPackageName; }

    /**
     * A label set directly, as IgnoreListLoader does, leaves mSortKey null, so such apps sort by
     * their raw label.
     */
    private String getSortName() {
        if (mSortKey != null) {
            return mSortKey;
        }
        if (mLabel != null) {
            return mLabel;
        }
        return mPackageName;
    }

    @Override
    public int compareTo(Object o) {
        IgnoredApp l = (IgnoredApp) o;
        return this.getSortName().compareTo(l.getSortName());
    }

    /**
     * Loads once: after mLabel is non-null, later calls return it unchanged. An empty name gets no
     * sort key, and a null result is retried on the next call.
     */
    public String loadLabel(Context context) {
        if (mLabel == null) {
            mLabel = AndroidUtils.getAppName(context, mPackageName);
            if (!TextUtils.isEmpty(mLabel)) {
                mSortKey = SortKeyUtils.getSortKey(mLabel);
            }
        }
        return mLabel;
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String uri = mPackageName;
        if (uri != null) {
            messageDigest.update(uri.getBytes(CHARSET));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IgnoredApp)) {
            return false;
        }
        IgnoredApp app = (IgnoredApp) o;
        return mPackageName.equals(app.mPackageName);
    }
}
