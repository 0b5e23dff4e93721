/*
 * Collects clips under a name; addContent only appends to the list and leaves latest unchanged.
 */
package com.alsato.boost.clipboardmanager.model;

import java.util.ArrayList;
import java.util.List;

public final class ClipContentGroup {
    public String name;
    public List<ClipContent> contents = new ArrayList<>();
    public ClipContent latest;

    public final void addContent(ClipContent content) {
        this.contents.add(content);
    }
}
