/*
 * Item decoration for lists laid out by a LinearLayoutManager; the gap is a pixel count applied as
 * a bottom inset, so it separates rows in a vertical list.
 */
package com.welvelix.license.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space pixels below every item except the one whose adapter position equals getItemCount() - 1.
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a LinearLayoutManager; a list with no layout manager gets no space at
        // all.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if (parent.getChildAdapterPosition(view) != layoutManager.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }
}
