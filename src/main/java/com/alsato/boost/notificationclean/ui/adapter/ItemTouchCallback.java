/*
 * Turns RecyclerView swipe gestures into MoveSwipeListener calls. getMovementFlags lets every row
 * be swiped toward start or end but grants no drag directions. When ItemTouchHelper finishes a
 * gesture it calls onSwiped or onMove, which pass the affected adapter positions to the listener
 * given at construction. The other overrides only defer to the base class.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThinkLog;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    
    private static final ThinkLog logger = ThinkLog.getLogger(ItemTouchCallback.class);
    
    /**
     * Called with no null check on every move or swipe, so it must be non-null.
     */
    private final MoveSwipeListener listener;
    
    public ItemTouchCallback(MoveSwipeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        logger.detail("=> getMovementFlags");
        // No drag; swipe towards start or end (16 | 32)
        return makeMovementFlags(0, 48);
    }
    
    @Override
    public final boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }
    
    @Override
    public final boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
    }
    
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        logger.detail("=> onMove");
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
    
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        logger.detail("=> onSwiped");
        // The position is passed on unchecked, so the listener has to handle -1 (NO_POSITION) for
        // a row that is already leaving the adapter.
        listener.onItemSwipe(viewHolder.getAdapterPosition());
    }
    
    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    public interface MoveSwipeListener {
        void onItemMove(int fromPosition, int toPosition);
        
        void onItemSwipe(int position);
    }
}
