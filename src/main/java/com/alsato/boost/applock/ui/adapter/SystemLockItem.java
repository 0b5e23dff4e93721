/*
 * Identifies a system lock entry by itemId: equality and hashing come from the itemId text, so
 * name and index never affect them.
 */
package com.alsato.boost.applock.ui.adapter;

public final class SystemLockItem {

    public int itemId;

    public String name;

    public int index;

    public SystemLockItem(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "systemLockItemId: " + itemId;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SystemLockItem)) {
            return false;
        }
        return this == obj || hashCode() == obj.hashCode();
    }
}
