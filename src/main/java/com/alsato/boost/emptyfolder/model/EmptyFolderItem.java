/*
 * Holds one empty folder's path, set at construction, together with a selection flag.
 */
package com.alsato.boost.emptyfolder.model;

public final class EmptyFolderItem
{
    private boolean selected;
    public String path;
    
    public EmptyFolderItem(String path, boolean selected)
    {
        this.path = path;
        this.selected = selected;
    }
}
