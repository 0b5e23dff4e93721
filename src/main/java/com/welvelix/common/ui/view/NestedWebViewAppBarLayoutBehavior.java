/*
 * An AppBarLayout behavior that runs before each nested pre-scroll from a NestedWebView. It
 * compares on-screen positions to tell whether the web view's top is at or above the bottom of the
 * app bar's header, and passes that together with dy to the web view's updateScrollMode. The
 * header view is found once and cached: the first Toolbar found by findToolbar, or else the app
 * bar's first child. The default AppBarLayout pre-scroll handling then runs as usual.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 配合{@link NestedWebView}使用的{@link AppBarLayout}行为特性。
 */
public class NestedWebViewAppBarLayoutBehavior extends AppBarLayout.Behavior {
    // 头部View。
    private View mHeaderView;

    public NestedWebViewAppBarLayoutBehavior() {

    }

    public NestedWebViewAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Targets other than NestedWebView go straight to the default handling.
        if (target instanceof NestedWebView) {
            if (mHeaderView == null) {
                mHeaderView = findToolbar(child);
                if (mHeaderView == null) {
                    if (child.getChildCount() > 0) {
                        mHeaderView = child.getChildAt(0);
                    }
                    // With an empty app bar there is no header, and the method returns without the
                    // default handling.
                    if (mHeaderView == null)
                        return;
                }
            }

            int[] locationHeader = new int[2];
            mHeaderView.getLocationOnScreen(locationHeader);

            int[] locationWebView = new int[2];
            target.getLocationOnScreen(locationWebView);

            // Screen y of the header's bottom edge: a header at y 72 with height 56 ends at 128,
            // and a web view top of 128 or less counts as overlapped.
            int headerBottom = locationHeader[1] + mHeaderView.getHeight();
            int[] locationAppBarLayout = new int[2];
            int webViewTop = locationWebView[1];
            child.getLocationOnScreen(locationAppBarLayout);

            NestedWebView nestedWebView = (NestedWebView) target;
            if (webViewTop <= headerBottom) {
                nestedWebView.updateScrollMode(true, dy);
            } else {
                nestedWebView.updateScrollMode(false, dy);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    // 只沿第一个ViewGroup子节点向下查找Toolbar。
    private Toolbar findToolbar(ViewGroup v) {
        final int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = v.getChildAt(i);
            // Toolbar is itself a ViewGroup, so it is tested first; a Toolbar is returned rather
            // than searched into.
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            } else if (child instanceof ViewGroup) {
                return findToolbar((ViewGroup) child);
            }
        }
        return null;
    }
}
