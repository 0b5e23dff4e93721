// Stand-in for the vendor cloud-scan SDK's per-app scan result (plain fields).
package com.cloudscan.sdk.data;

public class AppInfo {
    public String packageName;
    public String md5;
    public String appName;
    public String sha1;
    public String apkPath;
    public String extra;
    public long size;
    public int score;
    public String virusName;
    public String[] summary;
    public int upload;
    public int deepScan;

    public AppInfo(String packageName, String md5) {
        this.packageName = packageName;
        this.md5 = md5;
    }
}
