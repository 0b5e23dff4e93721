/*
 * Places three scan step indicators side by side in a horizontal row, each with its own icon and
 * an equal share of the width, and returns them by position.
 */
package com.alsato.boost.antivirus.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsato.boost.prime.R;

public class ScanView extends LinearLayout {

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Zero width with weight 1 splits the row evenly; the same params object serves all three
        // children.
        LayoutParams linearLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        ScanStepView systemScanView = new ScanStepView(context);
        systemScanView.setIconResource(R.drawable.i7);
        ScanStepView downloadScanView = new ScanStepView(context);
        downloadScanView.setIconResource(R.drawable.j5);
        ScanStepView apkScanView = new ScanStepView(context);
        apkScanView.setIconResource(R.drawable.hl);
        addView(systemScanView, linearLp);
        addView(downloadScanView, linearLp);
        addView(apkScanView, linearLp);
    }

    /**
     * An index past the end falls back to the last child: with three children, index 5 returns the
     * child at index 2.
     */
    public final ScanStepView getItemView(int index) {
        if (index < getChildCount()) {
            return (ScanStepView) getChildAt(index);
        } else {
            return (ScanStepView) getChildAt(getChildCount() - 1);
        }
    }
}
