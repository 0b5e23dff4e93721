/*
 * Supplies the app manager's three list tabs, one AppListFragment per entry of TAB_TYPES, sorted
 * by name, cache size and app size. getItem creates each page's fragment and records it by
 * position, and destroyItem drops it, so the fragments map holds only live pages.
 * updateEmptyViews, refreshFragments and reloadFragments push a change to every recorded fragment
 * at once.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.prime.R;

public final class AppManagerPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab order by list type; getCount, getItem and findDefaultTabPosition read it, while
     * getPageTitle and getItemPosition assume this order by index.
     */
    public static final int[] TAB_TYPES = new int[]{AppListFragment.LIST_TYPE_NAME,
                                                    AppListFragment.LIST_TYPE_CACHE_SIZE,
                                                    AppListFragment.LIST_TYPE_APP_SIZE};

    public SparseArray<AppListFragment> fragments;

    private Context context;


    /**
     * Returns the index of the cache-size tab, 1 with the order above, or 0 if that type were
     * absent.
     */
    public static int findDefaultTabPosition() {
        int position = 0;
        for (int i = 0; i < TAB_TYPES.length; i++) {
            if (TAB_TYPES[i] == AppListFragment.LIST_TYPE_CACHE_SIZE) {
                position = i;
                break;
            }
        }

        return position;
    }

    public AppManagerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        int list_type = -1;
        // Positions past TAB_TYPES leave list_type at -1, so nothing is created or recorded and
        // null is returned.
        if(position < TAB_TYPES.length) {
            list_type = TAB_TYPES[position];
        }

        AppListFragment listFragment = null;
        if (list_type >= 0) {
            listFragment = AppListFragment.newInstance(list_type);

        }

        if (listFragment != null) {
            // Recorded so getFragment and the bulk methods below can reach the page directly.
            fragments.put(position, listFragment);
        }
        return listFragment;
    }

    @Override
    public final int getCount() {
        return TAB_TYPES.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String title = null;
        // Titles are picked by position, not by type, so they follow the current order of
        // TAB_TYPES.
        if (position < TAB_TYPES.length) {
            if (position == 0) {
                title = context.getString(R.string.sx);
            } else if (position == 1) {
                title = context.getString(R.string.x4);
            } else {
                title = context.getString(R.string.fl);
            }
        }

        return title;
    }

    public final AppListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        // A fragment of the first or second tab type keeps its index; any other type reports
        // POSITION_NONE, which lets the pager rebuild that page on notifyDataSetChanged.
        int position = POSITION_NONE;
        AppListFragment fragment = (AppListFragment) object;
        int list_type = fragment.listType;
        if (list_type == TAB_TYPES[0]) {
            position = 0;
        } else if (list_type == TAB_TYPES[1]) {
            position = 1;
        }
        return position;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry keeps the bulk loops from reaching a destroyed page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * These loops walk the kept fragments by index, so every kept fragment is covered whatever its
     * position.
     */
    public final void updateEmptyViews() {
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            AppListFragment fragment = fragments.valueAt(i);
            fragment.updateEmptyView();
        }
    }

    public final void refreshFragments() {
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            AppListFragment fragment = fragments.valueAt(i);
            // getTodayStartMillis resyncs each fragment's hint and cache-size display with the
            // host's select-all state.
            fragment.getTodayStartMillis();
        }
    }

    public final void reloadFragments() {
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            AppListFragment fragment = fragments.valueAt(i);
            // Each fragment fetches the host's app list again and sorts it by its own type.
            fragment.reloadData();
        }
    }
}
