package com.alsato.boost.duplicatefiles.model;

import java.util.List;

/**
 * Plain holder with no checks. groupCount and totalSize are not derived from groups here.
 */
public final class ScanResult2 {
	public List<DuplicateGroup> groups;
	public int groupCount;
	public long totalSize;
}
