package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;

/**
 * A row that reports clicks to its OnThinkItemClickListener.
 */
public abstract class ClickableThinkItem extends ThinkItem implements View.OnClickListener {

    private ThinkListListeners.OnThinkItemClickListener thinkItemClickListener;

    public ClickableThinkItem(Context context, int thinkItemId) {
        super(context, thinkItemId);
    }

    public void setThinkItemClickListener(ThinkListListeners.OnThinkItemClickListener listener) {
        thinkItemClickListener = listener;
        setOnClickListener(listener != null ? this : null);
        setClickable(listener != null);
    }

    @Override
    public void onClick(View view) {
        if (adapter != null) {
            adapter.onItemClicked(this);
        }
        if (thinkItemClickListener != null) {
            thinkItemClickListener.onThinkItemClick(view, getPosition(), getThinkItemId());
        }
    }

    /**
     * ThinkListListeners.OnThinkItemClickListener under the name some screens use.
     */
    public interface OnThinkItemClickListener extends ThinkListListeners.OnThinkItemClickListener {
    }
}
