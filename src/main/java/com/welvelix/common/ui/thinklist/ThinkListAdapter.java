package com.welvelix.common.ui.thinklist;

import java.util.List;

/**
 * A single-choice list: the row at the selected position carries the check mark, and a clicked row
 * takes it over.
 */
public class ThinkListAdapter extends ThinkItemAdapter {

    private int selectedPosition;

    public ThinkListAdapter(List<ThinkItem> items, int selectedPosition) {
        super(items);
        select(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < getCount(); i++) {
            ThinkItem item = getItem(i);
            if (item instanceof ThinkCheckItem) {
                ((ThinkCheckItem) item).setChecked(i == position);
            }
        }
    }

    @Override
    void onItemClicked(ThinkItem item) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == item) {
                select(i);
                return;
            }
        }
    }
}
