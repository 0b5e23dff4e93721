/*
 * Callback pair for file scans: a cancel query and a per-file report.
 */
package com.alsato.boost.junkclean.cleaner;

import com.alsato.boost.junkclean.model.PathSize;

public interface JunkFileCallback {
    boolean isCancelled();

    void onFile(PathSize path);
}
