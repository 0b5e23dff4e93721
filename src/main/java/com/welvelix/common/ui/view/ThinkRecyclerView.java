/*
 * RecyclerView subclass that toggles a separate empty view, can fit grid columns to a fixed column
 * width, and can swallow all touches. An observer on the current adapter calls updateEmptyView on
 * change, insert and remove events. setAdapter moves the observer from the old adapter to the new
 * one, and setVisibility keeps the empty view hidden while the list is hidden. Column width can
 * come from android:columnWidth in XML or from setAutoFitGridLayoutColumnWidth, but only the
 * setter turns fitting on.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ThinkRecyclerView extends RecyclerView {
    /**
     * Only full changes, inserts and removals refresh the empty view; moves and item-range changes
     * keep the count and are not observed.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };
    private ThinkRecyclerView.EmptyChecker emptyChecker;
    private View emptyView;
    private boolean autoFit;
    private int columnWidth;
    private boolean interactive = true;

    public ThinkRecyclerView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * autoFit starts false, so an XML column width alone never changes the span count; -1 marks no
     * width, and onMeasure ignores values of zero or less.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        autoFit = false;
        // 不允许 multiPointer 触发 onTouch
        setMotionEventSplittingEnabled(false);

        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = ta.getDimensionPixelSize(0, -1);
            ta.recycle();
        } else {
            columnWidth = -1;
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (this.autoFit && this.columnWidth > 0) {
            // Example: a measured width of 1080 px and a column width of 300 px give 1080 / 300 =
            // 3 spans; a width under 300 px still gives 1 span through Math.max.
            final int spanCount = Math.max(1, this.getMeasuredWidth() / this.columnWidth);
            // Fitting needs a GridLayoutManager; any other layout manager makes this cast throw,
            // and a missing one gives null here.
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) this.getLayoutManager();
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * An EmptyChecker takes precedence over the adapter count; the view shows only when the
     * checker or a zero count says the list is empty.
     */
    private void updateEmptyView() {
        if (this.emptyView != null) {
            boolean empty = true;
            if (this.emptyChecker != null) {
                this.emptyView.setVisibility(this.emptyChecker.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (this.getAdapter() != null) {
                if (this.getAdapter().getItemCount() > 0) {
                    empty = false;
                }
                this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            } else {
                // No pre-set adapter, just hide it.
                this.emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter previousAdapter = this.getAdapter();
        // The observer leaves the old adapter first, so its later events no longer change this
        // view's empty state.
        if (previousAdapter != null) {
            previousAdapter.unregisterAdapterDataObserver(this.adapterObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.adapterObserver);
        }

        updateEmptyView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (this.emptyView != null) {
            // Hiding the list also hides the empty view; making it visible again recomputes the
            // empty state instead of forcing the empty view on.
            if (visibility == GONE || visibility == INVISIBLE) {
                this.emptyView.setVisibility(View.GONE);

            } else {
                updateEmptyView();
            }
        }
    }

    public void setEmptyView(View emptyView) {
        this.bindEmptyView(emptyView, null);
    }

    /**
     * Both fields are set before the immediate refresh so it uses them; a null checker falls back
     * to the adapter's item count.
     */
    public final void bindEmptyView(View emptyView, ThinkRecyclerView.EmptyChecker emptyChecker) {
        this.emptyChecker = emptyChecker;
        this.emptyView = emptyView;
        this.updateEmptyView();
    }

    /**
     * Width is in pixels, compared with the measured width in onMeasure; the new span count
     * applies at the next measure pass.
     */
    public void setAutoFitGridLayoutColumnWidth(int width) {
        this.autoFit = true;
        this.columnWidth = width;
    }

    /**
     * 设置是否允许交互，设置为 false 之后，RecyclerView 将不能进行各种滚到和点击动作。
     */
    public void setIsInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true reports each event as consumed, so neither the list nor its children
        // receive touches while it is not interactive.
        if (!interactive) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 空视窗检验接口
     */
    public interface EmptyChecker {
        boolean isEmpty();
    }
}
