/*
 * Models one launchable game as a package plus activity pair, with a label fetched lazily and a
 * sort key derived from it. Equality and hashing use only package and activity, so lists of these
 * objects can be matched against stored games. Ordering uses the sort key, then the label, then
 * the package name. Parcelling carries package, activity and label but not isNew or the sort key.
 */
package com.alsato.boost.gameboost.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alsato.boost.common.glide.PackageIconModel;
import com.alsato.boost.gameboost.business.GameAppManager;

import java.security.MessageDigest;

/**
 * 表示游戏的实体类
 */
public class GameApp implements Parcelable, PackageIconModel, Comparable
{
    public String packageName;
    public String activityName;
    public String label;

    public boolean isNew = false; //是否为新游戏

    /**
     * Set only by getLabel when it loads a non-empty label; null otherwise.
     */
    private String sortKey;


    @Override
    //排序规则，基于字母的进行升序，有label，以label生成的sortKey或label进行排序，否则以packageName排序
    public int compareTo(Object another)
    {
        // A non-GameApp argument throws ClassCastException. Example: an app with no sort key and
        // label "Chess" against an app with no label and package "com.x" compares "Chess" with
        // "com.x"; String comparison is case-sensitive and 'C' (67) precedes 'c' (99), so the
        // first app sorts first.
        GameApp otherApp = (GameApp) another;
        return getSortKey().compareTo(otherApp.getSortKey());
    }

    protected GameApp(Parcel in)
    {
        // Reads fields in the order writeToParcel writes them; afterwards isNew is false and
        // sortKey is null.
        this.packageName = in.readString();
        this.activityName = in.readString();
        this.label = in.readString();
    }

    public GameApp(String packageName, String activityName)
    {
        this.packageName = packageName;
        this.activityName = activityName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.packageName);
        dest.writeString(this.activityName);
        dest.writeString(this.label);
    }


    @Override
    public final String getPackageName()
    {
        return this.packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest)
    {
        if (packageName != null)
        {
            // Only the package name feeds the disk-cache key, so two activities of one package
            // share a key; a null package leaves the digest unchanged.
            messageDigest.update(packageName.getBytes(CHARSET));
        }
    }

    /**
     * 由packageName和activityName确定一个游戏
     */
    @Override
    public int hashCode()
    {
        // Multiplies the two string hashes, so it throws if either name is null; it agrees with
        // equals because both use only these two fields.
        int hashCode = this.packageName.hashCode() * this.activityName.hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof GameApp)
        {
            GameApp otherGame = (GameApp) obj;
            // Label and isNew are ignored, so a loaded copy equals a freshly scanned one with the
            // same package and activity.
            if (otherGame.packageName.equals(this.packageName)
                    && otherGame.activityName.equals(this.activityName))
                {
                    return true;
                }
        }
        return false;
    }

    public final String getLabel(Context context)
    {
        // A label set directly, as InitGamesTask does, skips this block, leaving sortKey null so
        // sorting falls back to the raw label.
        if (this.label == null)
        {
            this.label = GameAppManager.getInstance(context)
                    .getActivityLabel(this.packageName, this.activityName);

            //生成sortKey，当获取label时就需要生成，确保可以正确进行排序
            if (!TextUtils.isEmpty(this.label))
            {
                // If the manager returns null, the next call looks the label up again; an empty
                // string is kept and not retried, and gets no sort key.
                this.sortKey = com.welvelix.common.text.SortKeyUtils.getSortKey(this.label);
            }
        }
        return this.label;
    }

    public static final Parcelable.Creator<GameApp> CREATOR = new Parcelable.Creator<GameApp>() {
        public GameApp createFromParcel(Parcel source) {
            return new GameApp(source);
        }

        public GameApp[] newArray(int size) {
            return new GameApp[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    private String getSortKey()
    {
        if (this.sortKey != null)
        {
            return this.sortKey;
        }
        else if (this.label != null)
        {
            return this.label;
        } else {
            return this.packageName;
        }
    }
}
