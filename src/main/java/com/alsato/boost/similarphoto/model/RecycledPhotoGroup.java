/*
 * Expandable, multi-checkable group of recycled photos with an empty title. photoCount is stored
 * apart from the list and is the count the adapter displays.
 */
package com.alsato.boost.similarphoto.model;

import com.alsato.boost.common.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

public class RecycledPhotoGroup extends MultiCheckExpandableGroup {

    public int photoCount = 0;

    public RecycledPhotoGroup(int photoCount, List<RecycledPhoto> photoList) {
        super("", photoList);
        this.photoCount = photoCount;
    }
}
