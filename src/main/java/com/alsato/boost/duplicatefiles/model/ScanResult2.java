package com.alsato.boost.duplicatefiles.model;

import java.util.List;

/**
 * Plain holder with no checks. totalCount and totalSize are not derived from groups here.
 */
public final class ScanResult2 {
	public List<DuplicateGroup> groups;
	public int totalCount;
	public long totalSize;
}
