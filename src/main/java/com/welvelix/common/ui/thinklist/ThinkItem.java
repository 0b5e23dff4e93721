package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * One row of a ThinkList. The row's content is the layout getLayout() names, inflated when the row
 * is created, so subclass constructors can look up its views right after super().
 */
public abstract class ThinkItem extends LinearLayout {

    private final int thinkItemId;
    int position;
    ThinkItemAdapter adapter;

    public ThinkItem(Context context, int thinkItemId) {
        super(context);
        this.thinkItemId = thinkItemId;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayout(), this, true);
    }

    public abstract int getLayout();

    /**
     * The id the row was created with, which click listeners receive.
     */
    public final int getThinkItemId() {
        return thinkItemId;
    }

    /**
     * Position of the row in its list, set when the list shows it.
     */
    public final int getPosition() {
        return position;
    }

    /**
     * Called when the list shows the row; subclasses put their title text in place here.
     */
    public void refreshTitle() {
    }
}
