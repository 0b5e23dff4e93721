/*
 * Static helpers for junk cleaning: deleting files and folders, collecting files by name suffix
 * under external storage, resolving path patterns, and mapping an APK's install state to a code
 * and display text. In a path pattern, a segment marked with ">_<" carries a regular expression
 * for child names. splitPathPattern turns a pattern into segments; find and matchesPattern walk
 * those segments from the external storage root. Plain segments are joined into one relative path,
 * and each marked segment is tested against the names of the current folder's children.
 */
package com.alsato.boost.junkclean.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.junkclean.cleaner.JunkFileCallback;
import com.alsato.boost.junkclean.model.PathSize;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JunkCleanUtil
{
	private static final ThinkLog logger = ThinkLog.getLogger(JunkCleanUtil.class);

	private JunkCleanUtil()
	{
		// Throwing here, even when the constructor is reached by reflection, keeps the class
		// purely static.
		throw new IllegalStateException("JunkCleanUtil should not be instantiated");
	}

	public static void deleteFile(File file)
	{
		if (!file.exists())
		{
			return;
		}

		if (file.isDirectory())
		{
			// Failures are only logged; the caller gets no result either way.
			if (!FileUtils.deleteRecursively(file))
			{
				logger.debug("Fail to delete dir, path: " + file.getAbsolutePath());
			}
		}
		else
		{
			if (!file.delete())
			{
				logger.debug("Fail to delete file, path: " + file.getAbsolutePath());
			}
		}
	}

	public static void deleteDirContents(File dir)
	{
		if (dir.exists() && dir.isDirectory())
		{
			File[] files = dir.listFiles();
			if (files == null)
			{
				return;
			}
			for (File file : files)
			{
				// Only direct children are removed, with File.delete, and the folder itself is
				// kept; each failure is logged and the loop goes on.
				if (!file.delete())
				{
					logger.debug("Fail to delete file, path: " + file.getAbsolutePath());
				}
			}
		}
	}

	public static void scanFiles(String suffix, JunkFileCallback callback)
	{
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		scanFilesRecursive(files, suffix, callback, 0);
	}

	// Searches at most three directory levels deep
	private static void scanFilesRecursive(File[] files, String suffix, JunkFileCallback callback, int depth)
	{
		// Depth 0 is the storage root's children, so only files directly in the root and up to two
		// folder levels below it are checked. For example, root/a/b/x.log is visited, but
		// root/a/b/c/x.log is at depth 3 and skipped.
		if (depth < 3 && files != null && files.length > 0)
		{
			for (File file : files)
			{
				if (callback.isCancelled())
				{
					return;
				}

				if (file.isDirectory())
				{
					scanFilesRecursive(file.listFiles(), suffix, callback, depth + 1);
				}
				else if (file.getName().endsWith(suffix))
				{
					PathSize pathSize = new PathSize(file.getAbsolutePath(), file.length());
					logger.detail("path: " + file.getAbsolutePath());
					callback.onFile(pathSize);
				}
			}
		}
	}

	public static boolean hasWildcard(String path)
	{
		return path.contains(">_<");
	}

	public static List<String> findMatchingPaths(String paths)
	{
		List<String> paths2 = new ArrayList<>();
		// Index -1 means no segment has been consumed yet; find pre-increments it before each
		// read.
		find(Environment.getExternalStorageDirectory(), splitPathPattern(paths), -1, paths2);
		return paths2;
	}

	// Walks the segments from parent; a wildcard segment branches into every matching child
	private static void find(File parent, List<String> pathPatternSegments, int index, List<String> paths) {
		File file = parent;

		while (file.exists()) {
			// Once every segment is consumed and the file exists, its path is a match; an empty
			// segment list matches the root itself.
			if (index >= pathPatternSegments.size() - 1) {
				paths.add(file.getAbsolutePath());
				return;
			}

			String pathPatternSegment = pathPatternSegments.get(++index);
			if (pathPatternSegment.contains(">_<")) {
				// With the marker stripped, the rest is a regular expression that Pattern.matches
				// tests against the whole child name. A malformed expression throws
				// PatternSyntaxException out to the caller, since nothing here catches it.
				pathPatternSegment = pathPatternSegment.replace(">_<", "");

				if (file.isDirectory()) {
					File[] files = file.listFiles();

					if (files != null && files.length > 0) {
						for (File subSegPath : files) {
							if (Pattern.matches(pathPatternSegment, subSegPath.getName())) {
								// Recursion resumes from the matched child with the same index, so
								// the next segment applies beneath that child.
								find(subSegPath, pathPatternSegments, index, paths);
							}
						}
					}
				}
				// The loop ends after branching, so the while itself only advances through plain
				// segments.
				return;
			} else {
				file = new File(file, pathPatternSegment);
			}
		}
	}

	private static List<String> splitPathPattern(String pathPattern)
	{
		// Splits the pattern into runs of plain path parts and separate wildcard segments
		String[] paths = pathPattern.split("/");

		List<String> result = new ArrayList<>(paths.length);
		StringBuilder sb = null;
		int len = paths.length;
		for (int i = 0; i < len; ++i)
		{
			String tmpPath = paths[i];

			if (tmpPath.length() > 0)
			{
				if (tmpPath.startsWith(">_<"))
				{
					// TextUtils.isEmpty also accepts a null builder, so a marked segment with no
					// plain run before it adds nothing extra.
					if (!TextUtils.isEmpty(sb))
					{
						result.add(sb.toString());
						sb = null;
					}

					result.add(tmpPath);
				}
				else
				{
					if (sb == null)
					{
						sb = new StringBuilder();
					}

					sb.append(tmpPath);
					sb.append(File.separator);
				}

				if (i == len - 1 && !TextUtils.isEmpty(sb))
				{
					result.add(sb.toString());
				}
			}
		}

		return result;
	}

	/**
	 * Returns whether the path pattern, relative to external storage, leads to an existing file
	 * or to a directory with a child matching the first wildcard segment.
	 */
	public static boolean matchesPattern(String path)
	{
		try
		{
			int index = -1;
			File file = Environment.getExternalStorageDirectory();

			List<String> paths = splitPathPattern(path);

			while (file.exists())
			{
				// Unlike find, this returns true at the first matching child and does not walk any
				// segments that follow it.
				if (index >= paths.size() - 1)
				{
					return true;
				}

				String tmpPath = paths.get(++index);

				if (tmpPath.startsWith(">_<"))
				{
					tmpPath = tmpPath.replace(">_<", "");
					if (file.isDirectory())
					{
						File[] files = file.listFiles();
						if (files != null && files.length > 0)
						{
							for (File subPath : files)
							{
								if (Pattern.matches(tmpPath, subPath.getName()))
								{
									return true;
								}
							}
						}
					}

					// A marked segment with no matching child, or met at a file that is not a
					// directory, ends the check as false.
					return false;
				}
				else
				{
					file = new File(file, tmpPath);
				}
			}

		}
		catch (PatternSyntaxException e)
		{
			// A malformed regular expression is logged and sent to Crashlytics, and the method
			// then returns false.
			logger.error(e);
			Crashlytics.logException(e);
		}

		return false;
	}

	public static String getApkStateText(Context context, ApkJunkItem apkJunkItem)
	{
		// Codes 0, 1 and 2 come from getApkInstallStatus: installed, not installed, and APK newer
		// than the installed copy. -1 has its own text, and any other code falls back to the same
		// text as 1.
		switch (apkJunkItem.installStatus)
		{
			case -1:
				return context.getString(R.string.bm);
			case 0:
				return context.getString(R.string.os);
			case 1:
				return context.getString(R.string.tc);
			case 2:
				return context.getString(R.string.t3);
		}

		logger.debug("Unknown Apkjunkitem state, state: " + apkJunkItem.installStatus);
		return context.getString(R.string.tc);
	}

	public static int getApkInstallStatus(Context context, AndroidUtils.AppInfo apkPackageInfo)
	{
		// Starts at 1 (not installed), which is also the result when no PackageManager is
		// available.
		int state = 1;
		PackageManager pm = context.getPackageManager();
		if (pm == null)
		{
			return state;
		}

		// Check if installed
		try
		{
			PackageInfo info = pm.getPackageInfo(apkPackageInfo.packageName, 0);
			// For example, an APK with versionCode 12 against an installed 10 gives 2. A
			// versionCode of 0 or less never counts as newer, so it gives 0 whenever the package
			// is installed.
			if (apkPackageInfo.versionCode > 0 && apkPackageInfo.versionCode > info.versionCode)
			{
				state = 2;
			}
			else
			{
				state = 0;
			}
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
			state = 1;
		}
		return state;
	}
}
