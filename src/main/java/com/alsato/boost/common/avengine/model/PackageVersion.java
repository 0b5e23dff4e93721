/*
 * Pairs a package name with an integer version code in a mutable value holder.
 */
package com.alsato.boost.common.avengine.model;

public final class PackageVersion
{
    public int versionCode;
    public String packageName;

    public PackageVersion(int versionCode, String packageName)
    {
        this.versionCode = versionCode;
        this.packageName = packageName;
    }
}
