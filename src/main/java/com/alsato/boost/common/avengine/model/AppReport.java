package com.alsato.boost.common.avengine.model;

/**
 * One scan result as it is reported to the VS server's report_apps.
 */
public final class AppReport {
    public String packageName;
    public String md5;
    public int score;
    public String versionCode;
    public String certificate;
    public String virusName;

    public AppReport(String packageName, String md5, int score, String versionCode, String certificate, String virusName) {
        this.packageName = packageName;
        this.md5 = md5;
        this.score = score;
        this.versionCode = versionCode;
        this.certificate = certificate;
        this.virusName = virusName;
    }
}
