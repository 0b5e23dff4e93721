/*
 * Holds files of one shared size plus the subset picked for removal, kept in a hash set matched by
 * FileInfo membership. copyGroups rebuilds that set around a fresh list of the same FileInfo
 * objects.
 */
package com.alsato.boost.duplicatefiles.model;

import com.alsato.boost.bigfiles.model.FileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DuplicateGroup implements Comparable {
	public long fileSize;
	public List<FileInfo> files;
	public Set<FileInfo> selectedFiles;

	public DuplicateGroup(long fileSize, List<FileInfo> files) {
		this.fileSize = fileSize;
		this.files = files;
		this.selectedFiles = new HashSet<>();
	}

	public final void selectFile(FileInfo fileInfo) {
		selectedFiles.add(fileInfo);
	}

	/**
	 * Clears first, so the result is exactly every file except index 0; with three files, indices
	 * 1 and 2 end up selected, and a one-file or empty group ends with nothing selected.
	 */
	public final void selectAllButFirst() {
		selectedFiles.clear();
		int numFiles = files.size();
		for (int i = 1; i < numFiles; i++) {
			selectedFiles.add(files.get(i));
		}
	}

	public final boolean isSelected(FileInfo fileInfo) {
		return selectedFiles.contains(fileInfo);
	}

	public static List<DuplicateGroup> copyGroups(List<DuplicateGroup> groups) {
		List<DuplicateGroup> copyList = new ArrayList<>(groups.size());
		for (DuplicateGroup group : groups) {
			DuplicateGroup g = new DuplicateGroup(group.fileSize, new ArrayList<>(group.files));
			for (FileInfo f : group.selectedFiles) {
				g.selectFile(f);
			}
			copyList.add(g);
		}
		return copyList;
	}

	@Override
	public final int compareTo(Object o) {
		DuplicateGroup that = (DuplicateGroup) o;
		// Orders groups by fileSize ascending, returning only -1, 0 or 1.
		long diff = fileSize - that.fileSize;
		if (diff == 0) {
			return 0;
		} else {
			return diff > 0 ? 1 : -1;
		}
	}
}
