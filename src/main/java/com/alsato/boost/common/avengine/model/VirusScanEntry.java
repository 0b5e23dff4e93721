package com.alsato.boost.common.avengine.model;

/**
 * All fields are strings, including the version code, stored exactly as passed.
 */
public final class VirusScanEntry
{
    public String packageName;
    public String md5;
    public String apkPath;
    public String versionCode;
    public String certSha1;

    public VirusScanEntry(String packageName, String md5, String apkPath, String versionCode, String certSha1)
    {
        this.packageName = packageName;
        this.md5 = md5;
        this.apkPath = apkPath;
        this.versionCode = versionCode;
        this.certSha1 = certSha1;
    }
}
