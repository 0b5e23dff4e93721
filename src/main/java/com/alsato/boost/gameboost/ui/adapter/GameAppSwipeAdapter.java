/*
 * Sets up the shared ItemTouchCallback so a dragged row can move up, down, left or right, and
 * passes zero swipe flags so swiping is off. The parent is constructed with a null argument, and
 * the constructor is protected, so only subclasses or classes in this package can create it.
 */
package com.alsato.boost.gameboost.ui.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;
import com.welvelix.common.ThinkLog;

/**
 * Item touch callback that allows moving items in all four directions and no swiping.
 */
public class GameAppSwipeAdapter extends ItemTouchCallback {
    private static final ThinkLog logger = ThinkLog.getLogger(ItemTouchCallback.class);

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        logger.detail("=> getMovementFlags");
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    protected GameAppSwipeAdapter() {
        super(null);
    }
}
