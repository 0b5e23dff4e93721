package com.welvelix.common.ui.thinklist;

import android.view.View;

/**
 * Listener types of the settings list.
 */
public class ThinkListListeners {

    private ThinkListListeners() {
    }

    /**
     * A row was clicked: its view, its position in the list and the id it was created with.
     */
    public interface OnThinkItemClickListener {
        void onThinkItemClick(View view, int position, int id);
    }
}
