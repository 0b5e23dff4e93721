// Stand-in for the antivirus engine SDK's per-app result (plain fields).
package com.virusscan.sdk.model;

public class AppInfo {
    public String packageName;
    public String md5;
    public int scanScore;
    public String virusName;
    public String[] names;
}
