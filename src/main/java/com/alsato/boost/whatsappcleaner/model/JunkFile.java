/*
 * Describes one scanned file with its category type, name, path, size and modification time, and
 * defines the order used when scanned lists are sorted.
 */
package com.alsato.boost.whatsappcleaner.model;

import java.io.File;

public final class JunkFile implements Comparable {
    public File file;
    public String name;
    public String path;
    public long size;
    public int type;
    public long modifiedTime;

    public JunkFile(File f, int type, String name, String path, long size, long modifiedTime) {
        this.file = f;
        this.type = type;
        this.name = name;
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    // Newest first, then by name
    @Override
    public final int compareTo(Object another) {
        // Comparing against any object that is not a JunkFile throws ClassCastException.
        JunkFile another2 = (JunkFile) another;
        // With times 200 and 100 the difference is positive, giving -1, so the 200 file comes
        // first; equal times fall through to a case-sensitive name comparison.
        if (this.modifiedTime - another2.modifiedTime > 0) {
            return -1;
        }
        if (this.modifiedTime == another2.modifiedTime) {
            return this.name.compareTo(another2.name);
        }
        return 1;
    }
}
