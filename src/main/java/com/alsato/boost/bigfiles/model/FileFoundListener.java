/*
 * Callback that receives each file found during a scan.
 */
package com.alsato.boost.bigfiles.model;

public interface FileFoundListener {
	void onFileFound(FileInfo file);
}
