package com.alsato.boost.common.expandablecheckrecyclerview.models;

/**
 * A flat list position resolved to its group and child. type is GROUP (2) for a group row and
 * CHILD (1) for a child row, whose childIndex is then -1 for groups. groupPos/childPos are the
 * same values as groupIndex/childIndex.
 */
public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int type;
    public int groupIndex;
    public int groupPos;
    public int childIndex;
    public int childPos;
    public int flatListPos;

    public ExpandableListPosition(int type, int groupIndex, int childIndex, int flatListPos) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.groupPos = groupIndex;
        this.childIndex = childIndex;
        this.childPos = childIndex;
        this.flatListPos = flatListPos;
    }
}
