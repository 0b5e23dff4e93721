package com.welvelix.common.ui.activity.tabactivity;

/**
 * Refreshes the tab view of a fragment once the fragment is instantiated.
 */
public final class TabFragmentListener implements TabManager.TabPagerAdapter.FragmentInstantiatedListener {
    final TabManager val$tabManager;

    public TabFragmentListener(TabManager tabManager) {
        val$tabManager = tabManager;
    }

    /**
     * Runs after the adapter records the fragment. This lets a tab created after updateAllTabViews
     * still get its Back mark.
     */
    @Override
    public final void onFragmentInstantiated(TabFragment fragment, int position) {
        val$tabManager.updateTabView(fragment, position);
    }
}
