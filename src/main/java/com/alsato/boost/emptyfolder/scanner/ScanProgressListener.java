/*
 * Lets the scanner report its found-folder count and poll for cancellation.
 */
package com.alsato.boost.emptyfolder.scanner;

public interface ScanProgressListener {
    void onProgress(int deletableFolderCount);

    boolean isCancelled();
}
