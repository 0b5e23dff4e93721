/*
 * Stretches its first child so that, together with the second child, it fills the visible height
 * of the enclosing FullSizeScrollView, and grows its own measured height by the same amount. The
 * height comes from the spec the scroll view saves in its onMeasure before calling super, which is
 * where this child gets measured.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A util LinearLayout to assist {@link FullSizeScrollView} measure the height
 * Parent: {@link FullSizeScrollView}.
 */
public class FullSizeScrollContentLayout extends LinearLayout {
    public FullSizeScrollContentLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public FullSizeScrollContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public FullSizeScrollContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!(getParent() instanceof FullSizeScrollView)) {
            throw new IllegalStateException("Parent should be FullSizeScrollView");
        }

        FullSizeScrollView parent = (FullSizeScrollView) getParent();
        View junkView = getChildAt(0);
        View primaryButtonView = getChildAt(1);

        int originHeight = junkView.getMeasuredHeight();
        int parentHeight = MeasureSpec.getSize(parent.getHeightMeasureSpec());

        // For example, a 1000 px scroll view and a 300 px second child force the first child to
        // exactly 700 px; if that child first measured 400 px, this layout grows by 300 px.
        int heightSpec = parentHeight - primaryButtonView.getMeasuredHeight();
        junkView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));

        int newHeight = junkView.getMeasuredHeight() - originHeight;
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + newHeight);
    }
}
