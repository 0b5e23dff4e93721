/*
 * Maps SD card paths to Storage Access Framework DocumentFiles. The secondary storage path is
 * taken as the second entry returned by StorageHelper.getStoragePaths, and the other methods
 * compare paths against it. isSdcardRoot checks that a tree URI points at that root by writing a
 * probe file through the URI and looking for it at the plain file path. getDocumentFile walks the
 * tree one path segment at a time, and hasSdcardPermission checks that the stored tree URI is
 * writable.
 */
package com.alsato.boost.emptyfolder.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.storage.StoragePath;
import com.welvelix.common.util.StorageHelper;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class StorageUtils {
	private static ThinkLog logger = ThinkLog.forTag(StorageUtils.class.getSimpleName());

	/**
	 * The probe file gets a random UUID name so it does not clash with an existing file, and it is
	 * deleted in both outcomes. For a tree URI of a subfolder, the probe lands in that subfolder,
	 * is not found at the root path, and the method returns false.
	 */
	public static boolean isSdcardRoot(Context context, Uri treeUri) {
		logger.detail("==>isSdcardRoot");

		String secondaryExternalStorage = getSecondaryStoragePath();
		if (secondaryExternalStorage == null) {
			logger.detail("No SecondaryExternalStorage");
			return false;
		}

		DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
		if (documentFile == null) {
			return false;
		}

		String fileName = UUID.randomUUID().toString();
		fileName += ".txt";
		DocumentFile retFile;
		// createFile throws SecurityException when the grant does not allow writing; the exception
		// is reported and the answer is false.
		try {
			retFile = documentFile.createFile("text/plain", fileName);
		} catch (SecurityException e) {
			Crashlytics.logException(e);
			logger.error(e);
			return false;
		}
		if (retFile == null || !retFile.exists()) {
			logger.detail("documentFile is null or create file failed, isSdcardRoot is false");
			return false;
		}

		File file = new File(secondaryExternalStorage + "/" + fileName);
		if (file.exists()) {
			logger.detail("Is sdcard root: true");
			retFile.delete();
			return true;
		} else {
			logger.detail("Is sdcard root: false");
			retFile.delete();
			return false;
		}
	}

	/**
	 * Returns null for a null or missing file, when no tree URI is given, when there is no
	 * secondary storage, or when the path lies outside it. For example, with storage "/storage/sd"
	 * and file "/storage/sd/DCIM/a", the segments are "DCIM" and "a", looked up in that order.
	 */
	public static DocumentFile getDocumentFile(Context context, File file, Uri treeUri) {
		DocumentFile documentFile = null;
		if (file == null) {
			logger.detail("file is null, return");
			return null;
		}
		if (!file.exists()) {
			logger.detail("file not exist return");
			return null;
		}
		if (treeUri == null) {
			logger.detail("SdcardTopTreeUri is not set");
			return null;
		}

		String externalStorage = getSecondaryStoragePath();
		if (externalStorage == null) {
			logger.detail("No SecondaryExternalStorage");
			return null;
		}

		String canonicalPath = file.getAbsolutePath();
		logger.detail("Begin parse " + canonicalPath);
		if (!canonicalPath.startsWith(externalStorage)) {
			logger.detail("File: " + canonicalPath + " does not start with sdcardPath: " + externalStorage);
			return null;
		}

		documentFile = DocumentFile.fromTreeUri(context, treeUri);
		if (canonicalPath.equals(externalStorage)) {
			logger.detail("Return sdcard root document file");
			return documentFile;
		}

		// A path exactly one character longer than the root, such as "/storage/sd/", has no
		// segment left to walk.
		if (canonicalPath.length() <= externalStorage.length() + 1) {
			logger.detail("File: " + canonicalPath + " path does not have expected length");
			return null;
		}

		String[] segments = canonicalPath.substring(externalStorage.length() + 1).split("\\/");
		for (String segment : segments) {
			// Each step searches the current directory's children by name and stops with null at
			// the first missing segment.
			documentFile = documentFile.findFile(segment);
			if (documentFile == null) {
				logger.detail("segment: " + segment + " not exist, return");
				return null;
			}
		}
		logger.detail("Document url:" + documentFile.getUri());
		return documentFile;
	}

	/**
	 * Index 1 is the second storage path; with zero or one path the result is null.
	 */
	public static String getSecondaryStoragePath() {
		List uuidStoragePaths = StorageHelper.getStoragePaths();
		if (uuidStoragePaths != null && uuidStoragePaths.size() > 1) {
			return ((StoragePath) uuidStoragePaths.get(1)).path;
		} else {
			return null;
		}
	}

	public static boolean hasSecondaryStorage() {
		return (!TextUtils.isEmpty(getSecondaryStoragePath()));
	}

	/**
	 * Without a stored tree URI there is no grant, so the answer is false.
	 */
	public static boolean hasSdcardPermission(Context context) {
		Uri uri = EmptyFolderPrefs.getSdcardTopTreeUri(context);
		if (uri == null) {
			return false;
		}
		DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
		return documentFile.canWrite();
	}
}
