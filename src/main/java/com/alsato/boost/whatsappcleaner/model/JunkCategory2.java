/*
 * Holds one scan category: its numeric type, the files found and their summed size.
 */
package com.alsato.boost.whatsappcleaner.model;

import java.util.List;

public final class JunkCategory2 {
    public List<JunkFile> files;
    public long totalSize;
    public int type;

    public JunkCategory2(int type, List<JunkFile> files, long totalSize) {
        this.type = type;
        this.files = files;
        this.totalSize = totalSize;
    }
}
