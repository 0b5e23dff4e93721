package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.activity.BaseTabActivity;

/**
 * Base class for a single Fragment based tab inside Tab Activity.
 */
public class TabFragment extends Fragment {
    // Argument key holding the tag of the tab
    static final String KEY_FRAGMENT_TAG = "FragmentTag";
    static final String KEY_FRAGMENT_POSITION = "FragmentPosition"; // Index of the fragment inside tab list.

    private BaseTabActivity host;
    public String tag;
    private int position;
    boolean selected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tag and position come from the arguments TabPagerAdapter attaches when it creates the
        // fragment.
        Bundle args = getArguments();
        tag = args.getString(KEY_FRAGMENT_TAG);
        position = args.getInt(KEY_FRAGMENT_POSITION);
    }

    /**
     * Marks this tab selected if its tag is the selected tag of the hosting activity's tab manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws unless the host is a BaseTabActivity, since the selected tag is read from its
        // TabManager.
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseTabActivity)) {
            throw new IllegalStateException("The hosting activity must be ThinkTabActivity!");
        }
        host = (BaseTabActivity) activity;

        TabManager currentTabActivityDelegate = host.getTabActivityDelegate();

        // Catches up on a selection made before this fragment existed. The tab-selected listener
        // only marks fragments already instantiated.
        if (tag != null && tag.equals(currentTabActivityDelegate.selectedTag)) {
            this.markSelected();
        }
    }

    public void markSelected() {
        this.selected = true;
    }

    /**
     * The default leaves Back unhandled. Returning true makes TabManager show a mark on this tab.
     */
    public boolean shouldInterceptBack(Context appContext) {
        return false;
    }
}
