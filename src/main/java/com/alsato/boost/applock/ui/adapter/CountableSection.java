/*
 * Base for list sections that carry a title and report an item count.
 */
package com.alsato.boost.applock.ui.adapter;

public abstract class CountableSection {

    public String title;

    public abstract int getCount();
}
