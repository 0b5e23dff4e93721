package com.alsato.boost.appmanager.ui.view;

import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;

import java.util.List;

/**
 * Read side of the app list screen: whether anything is shown, which apps it holds and whether
 * every app is selected.
 */
public interface AppManagerView {

    /**
     * Check if there is no data to show.
     *
     * @return <code>true</code> if there is no data, <code>false</code> otherwise.
     */
    boolean isEmpty();

    /**
     * Show the loading message.
     */
    void showLoading();

    AppListAdapter.SelectionListener getSortOption();

    /**
     * Check if all apps are selected
     *
     * @return <code>true</code> select all
     */
    boolean isAllSelected();

    /**
     * Get all apps.
     */
    List<AppItem> getAppItems();
}
