/*
 * A ViewPager whose paging by touch can be switched off with setEnableSwipe. While it is off,
 * touch events are neither handled nor intercepted, so the page's child views still get them.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enable) {
        swipeEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled stops the pager from taking drags from its children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
