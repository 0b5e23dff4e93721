/*
 * Sets up a tabbed screen when a subclass supplies a tab configuration: it inflates the configured
 * layout, links a pager whose swiping can be turned off to a TabLayout through a TabManager, and
 * keeps the selected tab across recreation. onCreate builds the manager and fills the tabs from
 * the restored position. onStart refreshes every tab view and marks the instantiated fragment
 * whose tag matches the saved tag. onSaveInstanceState writes that tag and position back under the
 * same keys. Phones are held to portrait while tablets keep any orientation, and without a
 * configuration none of the tab work runs.
 */
package com.welvelix.common.ui.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.activity.tabactivity.CustomViewPager;
import com.welvelix.common.ui.activity.tabactivity.TabFragment;
import com.welvelix.common.ui.activity.tabactivity.TabFragmentListener;
import com.welvelix.common.ui.activity.tabactivity.TabManager;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;

public abstract class BaseTabActivity extends BaseActivity {

    /**
     * Created only in onCreate when getTabDescriptor returns non-null; onStart and
     * onSaveInstanceState skip their tab work while it is null, and getTabActivityDelegate throws.
     */
    private TabManager tabActivityDelegate;

    /**
     * Holds the resource id from the most recent setTheme call, so subclasses can see which theme
     * the activity was given.
     */
    protected int theme;

    /**
     * Hook for the tab configuration, called once per onCreate after super.onCreate; the default
     * null leaves the activity without tabs, so a subclass overrides it to opt in.
     */
    protected TabManager.TabConfig getTabDescriptor() {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTheme(int resId) {
        // Recorded before delegating, so the field already holds the new id while the framework
        // applies it.
        theme = resId;
        super.setTheme(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and any setContentView, because a window feature cannot
        // be requested once content is set. AppCompat's own title bar only follows the support call.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        try {
            // Tablets get an unspecified orientation so they can rotate freely; every other device
            // is locked to portrait.
            if (AndroidUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            // On Android 8.0 an activity with transparent background cannot set orientation.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                Log.w("ThemeActivityDelegate", "Just try catch that for Android 8.0, the activity with transparent background cannot set orientation.");
                Log.w("ThemeActivityDelegate", e);
            } else {
                // Any other release rethrows, so the failure is only swallowed on API 26.
                throw e;
            }
        }

        TabManager.TabConfig tabConfig = getTabDescriptor();
        if (tabConfig != null) {
            tabActivityDelegate = new TabManager(this, tabConfig);
            // A new list is made on each create, so appearances from an earlier instance are not
            // carried over.
            tabActivityDelegate.tabAppearances = new ArrayList<>();

            // The configured layout must contain the pager and tab layout ids used below, or the
            // lookups and casts that follow fail.
            tabActivityDelegate.activity.setContentView(tabActivityDelegate.config.getLayoutResId());

            final CustomViewPager viewPager = (CustomViewPager) tabActivityDelegate.activity.findViewById(tabActivityDelegate.config.getViewPagerId());

            // 设置 divider
            viewPager.setPageMarginDrawable(R.drawable.page_gap);

            // 是否允许滑动
            viewPager.setEnableSwipe(tabActivityDelegate.config.isTabSwipeEnabled());

            // Pages within this many positions of the current one are kept alive rather than
            // destroyed.
            viewPager.setOffscreenPageLimit(tabActivityDelegate.config.getOffscreenPageLimit());

            // ViewPager adapter initialization
            tabActivityDelegate.adapter = new TabManager.TabPagerAdapter(tabActivityDelegate.activity);
            // The listener is built around the manager so that fragment events reach it.
            tabActivityDelegate.adapter.listener = new TabFragmentListener(tabActivityDelegate);
            viewPager.setAdapter(tabActivityDelegate.adapter);

            tabActivityDelegate.tabLayout = (TabLayout) tabActivityDelegate.activity.findViewById(tabActivityDelegate.config.getTabLayoutId());

            // 设置是否显示下划线
            if (!tabActivityDelegate.config.isTabIndicatorShown()) {
                // When the config's indicator flag is off, the selected-tab indicator is hidden by
                // giving it zero height.
                tabActivityDelegate.tabLayout.setSelectedTabIndicatorHeight(0);
            }

            // Link ViewPager and TabLayout
            tabActivityDelegate.tabLayout.setupWithViewPager(viewPager);
            // Registered after setupWithViewPager, so the manager's listener runs alongside the
            // link between the tabs and the pager.
            tabActivityDelegate.tabLayout.addOnTabSelectedListener(tabActivityDelegate.tabSelectedListener);

            tabActivityDelegate.tabLayout.setBackgroundColor(tabActivityDelegate.config.getTabBackgroundColor());
            tabActivityDelegate.tabLayout.setSelectedTabIndicatorColor(tabActivityDelegate.config.getSelectedIconColor());

            // Load saved tab instances for savedInstanceState
            if (savedInstanceState != null) {
                // The keys match those written in onSaveInstanceState; a missing position reads as
                // 0.
                tabActivityDelegate.selectedTag = savedInstanceState.getString("current_tab_tag");
                tabActivityDelegate.selectedPosition = savedInstanceState.getInt("current_tab_position");
            }

            // On a first launch the position is whatever the TabManager starts with.
            tabActivityDelegate.populateTabs(tabActivityDelegate.selectedPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (tabActivityDelegate != null) {
            tabActivityDelegate.updateAllTabViews();

            // Mark the TabFragment with the saved tag as selected.
            TabManager.TabPagerAdapter adapter = tabActivityDelegate.adapter;
            String selectedTag = tabActivityDelegate.selectedTag;
            TabFragment selectedTab = null;
            // The loop walks the adapter's sparse collection by index and keyAt, and the first
            // fragment whose tag matches wins. If the tag is null or no created page carries it,
            // nothing is marked.
            if (selectedTag != null && adapter.instantiatedTabs != null) {
                int size = adapter.instantiatedTabs.size();
                for (int i = 0; i < size; i++) {
                    TabFragment tab = adapter.instantiatedTabs.get(adapter.instantiatedTabs.keyAt(i));
                    if (selectedTag.equals(tab.tag)) {
                        selectedTab = tab;
                        break;
                    }
                }
            }
            if (selectedTab != null) {
                selectedTab.markSelected();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (tabActivityDelegate != null) {
            // Saved before super so the values sit in the same bundle that onCreate reads back.
            outState.putString("current_tab_tag", tabActivityDelegate.selectedTag);
            outState.putInt("current_tab_position", tabActivityDelegate.selectedPosition);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Final accessor that fails fast with IllegalStateException when the activity was built
     * without a tab configuration.
     */
    public final TabManager getTabActivityDelegate() {
        if (tabActivityDelegate == null) {
            throw new IllegalStateException("Call getTabActivityDelegate() only when getTabDescriptor returns valid value!");
        }

        return tabActivityDelegate;
    }
}
