/*
 * Builds the tab bar and the paged fragments of a tab activity and keeps them in step.
 * populateTabs copies each configured TabItem into tabAppearances and the adapter's TabInfo list,
 * gives every non-null TabLayout tab a TabItemView styled from the config, and then selects a
 * start tab. tabSelectedListener recolors tabs as the selection moves and records selectedPosition
 * and selectedTag, which TabFragment checks when its activity is created. The adapter tracks live
 * fragments by position and reports each one through its listener, so updateTabView can show or
 * hide a tab's mark. A config without colors is wrapped in ThemeTabConfig so that its colors come
 * from the theme.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.ThemeUtils;
import com.welvelix.common.ui.view.TabItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for BaseTabActivities to manage tab fragments, tab buttons/titles etc.
 */
public final class TabManager {
    /**
     * Logger used by the selection listener for trace output.
     */
    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("330E0D253C131F11061B1D1B021A02080E103A"));

    /**
     * Used as the Context for tab views, color lookups and shouldInterceptBack.
     */
    public FragmentActivity activity;
    /**
     * The adapter and tabLayout are not set by the constructor; populateTabs, updateAllTabViews
     * and the listener dereference them, so they must be assigned first.
     */
    public TabPagerAdapter adapter;
    public TabLayout tabLayout;

    /**
     * Always a ColorTabConfig after construction, so the color getters need no type check.
     */
    public ColorTabConfig config;

    /**
     * Start as null and -1; onTabSelected sets both together, so they name the same tab.
     */
    public String selectedTag = null;
    public int selectedPosition = -1;

    // Appearances of the tabs, in tab order
    public List<TabAppearance> tabAppearances;

    /**
     * Only stores the activity and config; adapter, tabLayout and tabAppearances are left for the
     * caller to assign.
     */
    public TabManager(FragmentActivity activity, TabConfig config) {
        this.activity = activity;

        // Example: a plain TabConfig is wrapped, so getSelectedIconColor comes from the theme
        // while tab items and layout ids still come from the wrapped config.
        if (config instanceof ColorTabConfig) {
            this.config = (ColorTabConfig) config;
        } else {
            // 主题化的默认颜色设置
            this.config = new ThemeTabConfig(config);
        }
    }

    /**
     * Positions whose fragment is not instantiated pass null, and updateTabView leaves those tabs
     * unchanged.
     */
    public final void updateAllTabViews() {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount ; i++) {
            updateTabView(getTabItem(i), i);
        }
    }

    /**
     * Shows the mark when the fragment reports it would intercept back. It does nothing if there
     * is no tab at the position, no custom view, or no fragment.
     */
    final void updateTabView(TabFragment tab, int position) {
        TabLayout.Tab tabAtCurPos = tabLayout.getTabAt(position);
        if (tabAtCurPos == null) {
            return;
        }

        // The custom view must be a TabItemView, as populateTabs sets it, or this cast throws
        // ClassCastException.
        TabItemView tabView = (TabItemView) tabAtCurPos.getCustomView();
        if (tab != null && tabView != null) {
            if (tab.shouldInterceptBack(activity)) {
                tabView.showMark();
            } else {
                tabView.hideMark();
            }
        }
    }

    /**
     * Appends the config's tabs, so calling it again adds another copy of each. A
     * selectedTabPosition below zero means the config's default index is used.
     */
    public final void populateTabs(int selectedTabPosition) {
        for (TabItem tabItem : config.getTabItems()) {
            String tag = tabItem.tag;
            TabAppearance appearance = tabItem.appearance;
            Class<?> fragmentClass = tabItem.fragmentClass;

            // tabAppearances and adapter.tabInfos are filled in the same order, so index i in one
            // matches page i in the other.
            tabAppearances.add(appearance);
            adapter.tabInfos.add(adapter.new TabInfo(tag, fragmentClass));
        }

        // Notify the observers of the adapter that its data changed
        adapter.notifyDataSetChanged();

        // tabAppearances.get(i) below needs the TabLayout to have no more tabs than appearances,
        // or it throws IndexOutOfBoundsException.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }

            // A new view for each tab replaces any custom view set before.
            TabItemView tabItemView = new TabItemView(activity);
            // A hidden icon is still given a resource and color below, so it is ready if it is
            // shown later.
            if (!config.isIconVisible()) {
                tabItemView.iconView.setVisibility(View.GONE);
            }
            if (!config.isTabTitleShown()) {
                tabItemView.titleView.setVisibility(View.GONE);
            } else {
                tabItemView.setTitleText(tabAppearances.get(i).getTitle());
            }

            // Until onTabSelected has run, selectedPosition is -1, so every tab is drawn
            // unselected here.
            if (selectedPosition == i) {
                // The icon and the title always get the same color for a given state.
                tabItemView.setIcon(tabAppearances.get(i).getSelectedIconRes());
                int color = config.getSelectedIconColor();
                tabItemView.setIconColorFilter(color);
                tabItemView.setTitleTextColor(color);
            } else {
                tabItemView.setIcon(tabAppearances.get(i).getUnselectedIconRes());
                int color = config.getIconColor();
                tabItemView.setIconColorFilter(color);
                tabItemView.setTitleTextColor(color);
            }

            tab.setCustomView(tabItemView);
        }

        // Example: populateTabs(-1) with a default index of 2 selects tab 2, while populateTabs(0)
        // selects tab 0 whatever the default is.
        if (selectedTabPosition < 0) {
            selectedTabPosition = config.getDefaultTabIndex();
        }
        TabLayout.Tab selectedTabInfo = tabLayout.getTabAt(selectedTabPosition);
        // The selected tabInfo may be null, if #getDefaultTabIndex returns an out-of-bound index.
        if (selectedTabInfo != null) {
            // If the tab is not already selected, this fires onTabSelected on registered
            // listeners. Selecting the current tab fires onTabReselected instead, which
            // tabSelectedListener ignores.
            selectedTabInfo.select();
        }
    }

    /**
     * Returns null for any position whose fragment is not currently instantiated.
     */
    private TabFragment getTabItem(int position) {
        return adapter.getInstantiatedTab(position);
    }

    /**
     * The adapter for Tab pages.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * May be null, in which case instantiation is not reported.
         */
        public FragmentInstantiatedListener listener;
        /**
         * Filled by populateTabs; its size is the page count.
         */
        final List<TabInfo> tabInfos = new ArrayList<>();
        /**
         * The application context is used only by Fragment.instantiate in getItem.
         */
        private final Context appContext;
        /**
         * Live TabFragment pages keyed by position, updated by instantiateItem and destroyItem.
         */
        public SparseArray<TabFragment> instantiatedTabs;

        public TabPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            appContext = activity.getApplicationContext();
            instantiatedTabs = new SparseArray<>();
        }

        @Override
        public final int getCount() {
            return tabInfos.size();
        }

        /**
         * Instantiates the fragment class of the tab, passing its tag and position as arguments.
         */
        @Override
        public final Fragment getItem(int position) {
            // The tag and position travel as arguments and are read back in TabFragment.onCreate(Bundle).
            // Fragment.instantiate needs a public no-arg constructor on fragmentClass.
            TabInfo tabInfo = tabInfos.get(position);
            // Example: for page 1 tagged "home" the bundle holds FragmentTag "home" and
            // FragmentPosition 1.
            Bundle args = new Bundle();
            args.putString(TabFragment.KEY_FRAGMENT_TAG, tabInfo.tag);
            args.putInt(TabFragment.KEY_FRAGMENT_POSITION, position);

            return Fragment.instantiate(appContext, tabInfo.fragmentClass.getName(),
                    args);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment when the FragmentManager already holds one for
            // this page, so the listener fires each time a page is attached again, not only on
            // first creation.
            Object obj = super.instantiateItem(container, position);

            // Fragments that are not TabFragment are returned but neither tracked nor reported.
            if (obj instanceof TabFragment) {
                TabFragment fragment = (TabFragment) obj;
                instantiatedTabs.put(position, fragment);
                if (listener != null) {
                    listener.onFragmentInstantiated(fragment, position);
                }
            }

            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object item) {
            // Once removed, getInstantiatedTab returns null for this page, so later selection
            // changes skip its fragment.
            instantiatedTabs.remove(position);

            super.destroyItem(container, position, item);
        }

        /**
         * Listener for fragment instantiation.
         */
        public interface FragmentInstantiatedListener {
            void onFragmentInstantiated(TabFragment fragment, int position);
        }

        /**
         * Inner class, which is why populateTabs creates it as adapter.new TabInfo(...).
         */
        final class TabInfo {
            final String tag;
            final Class<?> fragmentClass;

            TabInfo(String tag, Class<?> fragmentClass) {
                this.tag = tag;
                this.fragmentClass = fragmentClass;
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // No page titles; tab text comes from each TabItemView instead.
            return null;
        }

        public final TabFragment getInstantiatedTab(int position) {
            return instantiatedTabs.get(position);
        }
    }

    /**
     * The icon values are resource ids passed to TabItemView.setIcon.
     */
    public interface TabAppearance {
        String getTitle();
        int getUnselectedIconRes();
        int getSelectedIconRes();
    }

    /**
     * populateTabs turns each item into one appearance and one TabInfo at the same index.
     */
    public static final class TabItem {
        String tag;
        TabAppearance appearance;
        Class<?> fragmentClass;

        public TabItem(String tag, TabAppearance appearance, Class<?> fragmentClass) {
            this.tag = tag;
            this.appearance = appearance;
            this.fragmentClass = fragmentClass;
        }
    }

    public interface TabConfig {
        int getLayoutResId();
        int getViewPagerId();
        int getTabLayoutId();

        /**
         * Returns a list of tabs which the tab bar will display.
         */
        List<TabItem> getTabItems();

        /**
         * Returns the tab which is selected when no position is given.
         */
        int getDefaultTabIndex();

        boolean isTabSwipeEnabled();
        int getOffscreenPageLimit();

        /**
         * Defaults to true, so icons show unless a config overrides this.
         */
        default boolean isIconVisible() {
            return true;
        }
        boolean isTabIndicatorShown();
        boolean isTabTitleShown();
        boolean isTabBarAtTop();
    }

    /**
     * TabManager takes all tab colors from here; plain configs get them from ThemeTabConfig.
     */
    public interface ColorTabConfig extends TabConfig {
        /**
         * @return color of the tab bar.
         */
        int getTabBackgroundColor();
        int getSelectedIconColor();
        int getIconColor();
        int getSelectedTitleColor();
    }

    /**
     * Takes effect only once added to the TabLayout. It needs tabAppearances and adapter.tabInfos
     * to have an entry at every tab position.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            LOG.detail("==> onTabSelected, position: " + position);
            int color;

            TabItemView customView = (TabItemView) tab.getCustomView();
            if (customView != null) {

                // Relies on the TabItemView that populateTabs put on the tab.
                customView.setIcon(tabAppearances.get(position).getSelectedIconRes());

                color = config.getSelectedIconColor();
                customView.setIconColorFilter(color);

                customView.setTitleTextColor(color);
            }

            // Only an instantiated fragment is marked here. One created later checks selectedTag
            // in its own onActivityCreated(Bundle).
            TabFragment tabItem = getTabItem(position);
            if (tabItem != null) {
                tabItem.markSelected();
            }

            // Example: selecting position 2 sets selectedPosition to 2 and selectedTag to the tag
            // of tabInfos entry 2.
            selectedPosition = position;
            TabPagerAdapter.TabInfo tabInfo = adapter.tabInfos.get(selectedPosition);
            selectedTag = tabInfo.tag;
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            LOG.detail("==> onTabUnselected, position: " + position);

            int color;

            TabItemView customView = (TabItemView) tab.getCustomView();
            if (customView != null) {

                customView.setIcon(tabAppearances.get(position).getUnselectedIconRes());

                color = config.getIconColor();
                customView.setIconColorFilter(color);

                customView.setTitleTextColor(color);
            }

            TabFragment tabItem = getTabItem(position);
            if (tabItem != null) {
                // Clears the flag directly. A fragment created later decides for itself by
                // comparing its tag with selectedTag.
                tabItem.selected = false;
            }
        }

        // Reselection does nothing, so the tab is neither restyled nor marked again.
        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Inner class, so its color lookups use the outer activity. Colors come from resources and the
     * theme, and every other setting is taken from the wrapped config.
     */
    public final class ThemeTabConfig implements ColorTabConfig {
        private TabConfig tabConfig;
        public ThemeTabConfig(TabConfig tabConfig) {
            this.tabConfig = tabConfig;
        }

        @Override
        public final int getTabBackgroundColor() {
            return ContextCompat.getColor(activity,
                    R.color.th_tab_bg);
        }

        @Override
        public final int getSelectedIconColor() {
            // Uses the same lookup as getSelectedTitleColor, so the selected icon and the selected
            // title share a color.
            return ContextCompat.getColor(activity,
                    ThemeUtils.resolveAttrResourceId(activity,
                            R.attr.colorThTabIconHighlight,
                            R.color.th_tab_highlight));
        }

        @Override
        public final int getIconColor() {
            return ContextCompat.getColor(activity,
                    R.color.th_tab_icon);
        }

        @Override
        public final int getSelectedTitleColor() {
            return ContextCompat.getColor(activity,
                    ThemeUtils.resolveAttrResourceId(activity,
                            R.attr.colorThTabIconHighlight,
                            R.color.th_tab_highlight));
        }

        @Override
        public final int getLayoutResId() {
            // This and each method below return the wrapped config's value unchanged.
            return tabConfig.getLayoutResId();
        }

        @Override
        public final int getViewPagerId() {
            return tabConfig.getViewPagerId();
        }

        @Override
        public final int getTabLayoutId() {
            return tabConfig.getTabLayoutId();
        }

        @Override
        public final List<TabItem> getTabItems() {
            return tabConfig.getTabItems();
        }

        @Override
        public final int getDefaultTabIndex() {
            return tabConfig.getDefaultTabIndex();
        }

        @Override
        public final boolean isTabSwipeEnabled() {
            return tabConfig.isTabSwipeEnabled();
        }

        @Override
        public final int getOffscreenPageLimit() {
            return tabConfig.getOffscreenPageLimit();
        }

        @Override
        public final boolean isIconVisible() {
            // Forwards instead of relying on the interface default, so the wrapped config's choice
            // holds.
            return tabConfig.isIconVisible();
        }

        @Override
        public final boolean isTabIndicatorShown() {
            return tabConfig.isTabIndicatorShown();
        }

        @Override
        public final boolean isTabTitleShown() {
            return tabConfig.isTabTitleShown();
        }

        @Override
        public final boolean isTabBarAtTop() {
            return tabConfig.isTabBarAtTop();
        }
    }
}
