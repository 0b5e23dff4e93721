package com.welvelix.common.ui.thinklist;

import android.content.Context;

/**
 * A row of a single-choice list (ThinkListAdapter): its check mark shows the chosen row.
 */
public class SelectableThinkItem extends ThinkCheckItem {

    public SelectableThinkItem(Context context, int thinkItemId, String title) {
        super(context, thinkItemId, title);
    }
}
