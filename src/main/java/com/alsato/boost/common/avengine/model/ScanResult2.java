/*
 * Mutable holder for one scan result with package name, md5, score, category, virus name and file
 * path, all set at once by its constructor.
 */
package com.alsato.boost.common.avengine.model;

public final class ScanResult2
{
    public String packageName;
    public String md5;
    public int scanScore;
    public String category;
    public String virusName;
    public String filePath;

    public ScanResult2(String packageName, String md5, int scanScore, String category, String virusName, String filePath)
    {
        this.packageName = packageName;
        this.md5 = md5;
        this.scanScore = scanScore;
        this.category = category;
        this.virusName = virusName;
        this.filePath = filePath;
    }
}
