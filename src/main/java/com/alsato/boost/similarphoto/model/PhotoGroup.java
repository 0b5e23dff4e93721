/*
 * Holds one group of similar photos and the subset the user has selected. Photos are appended in
 * order, and the first photo's dateModified serves as the group's date, which compareTo uses to
 * sort groups oldest first. getBestPhoto picks the photo to keep by clarity and breaks ties in
 * favour of the older file. copyGroups gives each copy its own photo list but the same selection
 * set, so selecting through a copy also changes the original group.
 */
package com.alsato.boost.similarphoto.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相似图片组，维护具有相似图片的列表
 */
public final class PhotoGroup implements Comparable {

    /**
     * Identity of the group; the list adapter hashes it to build the stable id of the section's
     * date row.
     */
    public String groupKey;

    // 图片列表
    public List<SimilarPhoto> photos = new ArrayList<>();
    // 被选中的图片列表
    public Set<SimilarPhoto> selectedPhotos = new HashSet<>();

    public PhotoGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    @Override
    public int compareTo(Object obj) {
        // obj must be a PhotoGroup, otherwise a ClassCastException is thrown. Example: dates 100
        // and 200 give -1.
        PhotoGroup another = (PhotoGroup) obj;
        long d = getDateTime() - another.getDateTime();
        if (d > 0) {
            return 1;
        }
        if (getDateTime() == another.getDateTime()) {
            return 0;
        }
        return -1;
    }

    public void addPhoto(SimilarPhoto photo) {
        photos.add(photo);
    }

    /**
     * @return 组中最清晰的照片，有照片清晰度未知时返回 null
     */
    public SimilarPhoto getBestPhoto() {
        SimilarPhoto best = null;
        for (SimilarPhoto photo : photos) {
            // A single photo with unknown clarity (the default -1) makes the whole result null,
            // even if clearer photos were already seen.
            if (photo.clarity < 0) {
                return null;
            }
            // Higher clarity wins. On equal clarity the photo with the smaller lastModified
            // replaces the current best, so two photos at clarity 7 modified at 500 and 300 keep
            // the one at 300.
            if (best == null
                    || best.clarity < photo.clarity
                    || (best.clarity == photo.clarity && best.file.lastModified() > photo.file.lastModified())) {
                best = photo;
            }
        }
        return best;
    }

    /**
     * @return 照片是否被选中
     */
    public boolean isSelected(SimilarPhoto photo) {
        return selectedPhotos.contains(photo);
    }

    /**
     * 选中一个照片
     */
    public void selectPhoto(SimilarPhoto photo) {
        selectedPhotos.add(photo);
    }

    /**
     * 取消照片的选中
     */
    public void deselectPhoto(SimilarPhoto photo) {
        selectedPhotos.remove(photo);
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        selectedPhotos.clear();
    }

    /**
     * @return 组的日期
     */
    public long getDateTime() {
        // An empty group has date 0.
        return photos.isEmpty() ? 0 : photos.get(0).dateModified;
    }

    /**
     * 复制组列表，每个组的照片列表为新列表，选中集合与原组共用
     */
    public static List<PhotoGroup> copyGroups(List<PhotoGroup> photoGroups) {
        List<PhotoGroup> copys = new ArrayList<>(photoGroups.size());
        for (PhotoGroup g : photoGroups) {
            PhotoGroup copy = new PhotoGroup(g.groupKey);
            copy.photos = new ArrayList<>(g.photos);
            copy.selectedPhotos = g.selectedPhotos;
            copys.add(copy);
        }
        return copys;
    }

}
