package com.alsato.boost.common.expandablecheckrecyclerview.listeners;

/**
 * The name ExpandableRecyclerAdapter's subclasses use for OnChildCheckChangedListener.
 */
public interface CheckChangeListener extends OnChildCheckChangedListener {
}
