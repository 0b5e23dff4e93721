package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

/**
 * A vertical settings list: the adapter's rows one under the other, with dividers between.
 */
public class ThinkList extends LinearLayout {

    public ThinkList(Context context) {
        this(context, null);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ThinkItemAdapter adapter) {
        removeAllViews();
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.th_list_item_divider_height);
        for (int i = 0; i < adapter.getCount(); i++) {
            ThinkItem item = adapter.getItem(i);
            item.position = i;
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_list_divider));
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.refreshTitle();
        }
    }
}
