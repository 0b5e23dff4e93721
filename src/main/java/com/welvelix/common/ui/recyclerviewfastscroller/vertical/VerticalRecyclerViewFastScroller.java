package com.welvelix.common.ui.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ui.R;

/**
 * A handle at the right edge of a long list: it follows the list's scroll position and, dragged,
 * scrolls the list. It shows only while in use and hides after the timeout without scrolling.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private boolean inUse = false;
    private long timeout = 0;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            handle.setVisibility(INVISIBLE);
        }
    };

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0) {
                showHandle();
            }
            moveHandleTo(scrollProgress());
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(3 * density);
        shape.setColor(ContextCompat.getColor(context, R.color.th_primary));
        handle.setBackground(shape);
        handle.setVisibility(INVISIBLE);
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density), Gravity.TOP | Gravity.END));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * Milliseconds without scrolling after which the handle hides; 0 keeps it shown.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse) {
            removeCallbacks(hideTask);
            handle.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inUse || recyclerView == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float range = getHeight() - handle.getHeight();
            float progress = range <= 0 ? 0 : Math.max(0, Math.min(1, (event.getY() - handle.getHeight() / 2f) / range));
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(Math.round(progress * (adapter.getItemCount() - 1)));
            }
            moveHandleTo(progress);
            showHandle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showHandle() {
        if (!inUse) {
            return;
        }
        handle.setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    private float scrollProgress() {
        if (recyclerView == null) {
            return 0;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0 : (float) recyclerView.computeVerticalScrollOffset() / range;
    }

    private void moveHandleTo(float progress) {
        handle.setTranslationY(progress * (getHeight() - handle.getHeight()));
    }
}
