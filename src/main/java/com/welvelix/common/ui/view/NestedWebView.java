/*
 * A web view that reports vertical touch drags to a nested scrolling parent, so that a
 * coordinating layout can scroll together with it. On touch down it records y and starts a nested
 * scroll; on each move it offers the delta first through dispatchNestedPreScroll, then through
 * dispatchNestedScroll; on up or cancel it stops the scroll. Every NestedScrollingChild method
 * forwards to one NestedScrollingChildHelper. A parent behavior calls updateScrollMode during each
 * pre-scroll, and the scrollMode and headerOverlapped it sets decide what is reported as
 * unconsumed and whether moves reach the web view's own scrolling.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * 具备{@link NestedScrollingChild}能力的{@link ThWebView}。
 * 对于WebView嵌入应用的场景，为了布局协调和手势滑动事件处理体验，
 * 强烈建议使用该{@link android.view.View}代替{@link ThWebView}。
 */
public class NestedWebView extends ThWebView implements NestedScrollingChild {

    // 上一个处理的触屏事件的y坐标位置。
    private int lastTouchY;

    // 偏移距离。
    private int[] consumedOffset = new int[2];
    /**
     * Reused for every dispatch; the helper writes the view's shift in the window into it, and
     * index 1 corrects lastTouchY.
     */
    private int[] scrollOffset = new int[2];

    // 嵌套滑动辅助类。
    private NestedScrollingChildHelper scrollHelper;

    // 是否处于滑动拖拽状态。
    private boolean isNestedDragging;

    // TouchSlop。
    private int touchSlop;

    // 父容器的Header是否和WebView有重叠（状态栏、工具栏等）。
    private boolean headerOverlapped;

    //滑动模式（NestedScrollView自己滑动、NestedScrollingParent滑动、不滑动）。
    private int scrollMode = 0;

    public NestedWebView(Context context) {
        super(context);
        initNestedScrolling();
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling();
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNestedScrolling();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only this intercept path sets isNestedDragging, so dispatchNestedScroll in
                // onTouchEvent runs only for gestures whose down passed through here.
                lastTouchY = (int) ev.getY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);

                isNestedDragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                final int y = (int) ev.getY();
                // lastTouchY follows the finger here only after the move exceeds the touch slop.
                if (Math.abs(y - lastTouchY) > touchSlop) {
                    lastTouchY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:
                int y = (int)ev.getY();
                // A positive deltaY means the finger moved up.
                int deltaY = lastTouchY - y;
                if (dispatchNestedPreScroll(0, deltaY, consumedOffset, scrollOffset)) {
                    // Whatever the parent consumed ahead of the web view is removed from the
                    // remaining delta.
                    deltaY -= consumedOffset[1];
                }
                if (isNestedDragging) {
                    // Subtracting the window shift measures the next delta in the view's moved
                    // frame, so the parent's scroll is not counted as finger motion.
                    lastTouchY = y - scrollOffset[1];
                    // In SCROLL_BY_PARENT mode (2), nothing is reported as unconsumed; in the
                    // other modes the whole remaining delta is.
                    if (dispatchNestedScroll(0, 0, 0, scrollMode == 2 ? 0 : deltaY, scrollOffset)) {
                        lastTouchY -= scrollOffset[1];
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isNestedDragging = false;
                stopNestedScroll();
                break;
        }

        // A move reaches the web view's own scrolling only when the header overlaps; otherwise the
        // move is claimed without being passed on.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (headerOverlapped) {
                return super.onTouchEvent(ev);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void initNestedScrolling() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Scaled to the display density; the intercept move handling compares against it.
        touchSlop = configuration.getScaledTouchSlop();
        scrollHelper = new NestedScrollingChildHelper(this);
        // Must run after the helper is created, because this override forwards to it.
        setNestedScrollingEnabled(true);
    }

    /**
     * WebView滑动寄生组件更新滑动模式。
     * @param headerOverlapped 顶部是否有交错。
     * @param dy y轴偏移量，正值代表手指向上滑动。
     */
    final void updateScrollMode(boolean headerOverlapped, int dy) {
        this.headerOverlapped = headerOverlapped;
        boolean scrollTop = (getScrollY() == 0);
        boolean dyDown = (dy > 0);
        // dyDown is true for dy > 0, a finger moving up. At the top of the page, a downward move
        // or no overlap gives SCROLL_BY_WEB_VIEW. With overlap, an upward move at the top or a
        // downward move below the top gives SCROLL_BY_PARENT, and an upward move below the top
        // gives NO_SCROLL. Without overlap, anywhere below the top gives NO_SCROLL.
        if (scrollTop && (!dyDown || !headerOverlapped)) {
            scrollMode = ScrollMode.SCROLL_BY_WEB_VIEW;
        } else if (headerOverlapped) {
            if (dyDown && scrollTop || !dyDown) {
                scrollMode = ScrollMode.SCROLL_BY_PARENT;
            } else {
                scrollMode = ScrollMode.NO_SCROLL;
            }
        } else {
            scrollMode = ScrollMode.NO_SCROLL;
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Type 0 is ViewCompat.TYPE_TOUCH, so every nested scroll started here is a touch scroll.
        return scrollHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll(0);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent(0);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * The values stored in scrollMode; onTouchEvent compares it against the literal 2, which is
     * SCROLL_BY_PARENT.
     */
    private static class ScrollMode {
        // WebView自己滑动。
        public static final int SCROLL_BY_WEB_VIEW = 1;
        // 由寄生父容器滑动。
        public static final int SCROLL_BY_PARENT = 2;
        // 不滑动。
        public static final int NO_SCROLL = 0;
    }
}
