/*
 * Describes an app for a lock list, with a display label loaded lazily for sorting. Equality and
 * hashing look only at packageName and locked. compareTo puts locked apps first and then orders by
 * sort key, so call loadLabel on every item before sorting to get label-based order.
 */
package com.alsato.boost.applock.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.text.SortKeyUtils;

import java.util.Objects;

public class AppInfo implements Comparable {

    private static final ThinkLog logger = ThinkLog.getLogger(AppInfo.class);

    public long id = -1;
    public String packageName;
    private String label;
    public boolean locked;
    private String sortKey;

    public AppInfo(String packageName, boolean locked) {
        this.packageName = packageName;
        this.locked = locked;
    }

    public AppInfo(long id, String packageName, boolean locked) {
        this.id = id;
        this.packageName = packageName;
        this.locked = locked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppInfo appInfo = (AppInfo) o;
        // id and label are ignored, so two entries for one package with different lock states are
        // unequal.
        return locked == appInfo.locked &&
                Objects.equals(packageName, appInfo.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, locked);
    }

    @Override
    public int compareTo(Object o) {
        AppInfo that = (AppInfo) o;

        // Sort the locked app first
        int compare = Boolean.compare(that.locked, locked);
        if (compare == 0) {
            compare = getSortKey().compareTo(that.getSortKey());
        }

        return compare;
    }

    public final String getLabel(Context context) {
        loadLabel(context);
        return label;
    }

    /**
     * Falls back to the raw label, then to the package name, when no normalized key was built.
     */
    private String getSortKey() {
        if (sortKey != null) {
            return sortKey;
        }

        if (label != null) {
            return label;
        }

        return packageName;
    }

    public final void loadLabel(Context context) {
        // A failed lookup leaves label null, so the next call retries; an empty label leaves
        // sortKey null.
        if (label != null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            logger.error(e);
            return;
        }
        label = pm.getApplicationLabel(ai).toString();
        if (!TextUtils.isEmpty(label)) {
            sortKey = SortKeyUtils.getSortKey(label);
        }
    }
}
