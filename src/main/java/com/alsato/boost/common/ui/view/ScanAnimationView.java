/*
 * Frame layout that stacks two images, taken from attributes, and sweeps a scan-line drawable up
 * and down over them. ObjectAnimator drives the sweep through SCAN_LINE_Y, whose setter moves the
 * line and redraws. The setter also clips the top image to the part above the line and the bottom
 * image to the part below it, so the line seems to swap one image for the other as it passes.
 * startScanAnimation replaces any running animator, and stopScanAnimation cancels it.
 */
package com.alsato.boost.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.AppResources.StyleableRes;
import com.alsato.boost.prime.R;

public class ScanAnimationView extends FrameLayout {

    /**
     * Typed property that lets ObjectAnimator call the private getter and setter directly.
     */
    static final Property<ScanAnimationView, Integer> SCAN_LINE_Y = new Property<ScanAnimationView, Integer>(Integer.class, "scan_line_y") {
        @Override
        public final Integer get(ScanAnimationView object) {
            return object.getScanLineY();
        }

        @Override
        public final void set(ScanAnimationView object, Integer value) {
            object.setScanLineY(value);
        }
    };

    private ImageView topImageView;
    private ImageView bottomImageView;
    private int topImageRes;
    private int bottomImageRes;
    private float marginRatio;

    private Drawable scanLineDrawable;
    private int scanLineY = 0;

    private ObjectAnimator scanAnimator;

    public ScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ScanAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Attribute indices: 0 is the top image, 1 the bottom image, and 2 the width ratio, which
        // defaults to 0.7. A missing image resource defaults to 0.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.ScanAnimationView);
        if (array != null) {
            topImageRes = array.getResourceId(0, 0);
            bottomImageRes = array.getResourceId(1, 0);
            marginRatio = array.getFloat(2, 0.7f);
            array.recycle();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.kg, this);
        topImageView = view.findViewById(R.id.j6);
        bottomImageView = view.findViewById(R.id.jx);
        topImageView.setImageResource(topImageRes);
        bottomImageView.setImageResource(bottomImageRes);

        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.rm);

        // FrameLayout skips onDraw by default, and onDraw is where the scan line is painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = getMeasuredWidth();
        // The images get a uniform margin of half the unused width. For example, with a width of
        // 400 and a ratio of 0.7: 400 × 0.3 × 0.5 = 60 px on each side, so each image spans 70% of
        // the width.
        double marginRatio = parentWidth * (1 - this.marginRatio);
        marginRatio = marginRatio * 0.5;
        int margin = (int) marginRatio;

        ViewGroup.MarginLayoutParams topImageLp = (ViewGroup.MarginLayoutParams) topImageView.getLayoutParams();
        topImageLp.setMargins(margin, margin, margin, margin);

        ViewGroup.MarginLayoutParams bottomImageLp = (ViewGroup.MarginLayoutParams) bottomImageView.getLayoutParams();
        bottomImageLp.setMargins(margin, margin, margin, margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The line spans the full width and runs down from scanLineY by the drawable's intrinsic
        // height.
        scanLineDrawable.setBounds(0, scanLineY, getWidth(), scanLineY + scanLineDrawable.getIntrinsicHeight());
        scanLineDrawable.draw(canvas);

    }

    private int getScanLineY() {
        return scanLineY;
    }

    private void setScanLineY(int scanLineY) {
        this.scanLineY = scanLineY;
        invalidate();

        Rect topImageClippedRect = new Rect();
        topImageClippedRect.left = 0;
        topImageClippedRect.top = 0;
        topImageClippedRect.right = topImageView.getWidth();
        // scanLineY is in this view's coordinates, so each child's top is subtracted. For example,
        // with the line at 200 and a child top of 60, the top image keeps rows 0 to 140 and the
        // bottom image shows from row 140 down.
        topImageClippedRect.bottom = this.scanLineY - topImageView.getTop();
        topImageView.setClipBounds(topImageClippedRect);

        Rect bottomImageClipRect = new Rect();
        bottomImageClipRect.left = 0;
        bottomImageClipRect.top = this.scanLineY - bottomImageView.getTop();
        bottomImageClipRect.right = bottomImageView.getWidth();
        bottomImageClipRect.bottom = bottomImageView.getHeight();
        bottomImageView.setClipBounds(bottomImageClipRect);
    }

    public final void startScanAnimation() {
        // Posted, so the start range uses getHeight() as it is when the message runs rather than
        // at call time.
        post(new Runnable() {
            @Override
            public void run() {
                // Listeners are removed and the old animator ended before it is replaced, so
                // repeated calls never leave two animators moving the line.
                if (scanAnimator != null) {
                    scanAnimator.removeAllListeners();
                    scanAnimator.end();
                }

                // The sweep runs from the line resting at the bottom edge up to 0 in 2000 ms, then
                // back down. REVERSE with INFINITE repeats this until stopScanAnimation.
                scanAnimator = ObjectAnimator.ofInt(ScanAnimationView.this, ScanAnimationView.SCAN_LINE_Y, getHeight() - scanLineDrawable.getIntrinsicHeight(), 0);
                scanAnimator.setDuration(2000);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.start();
            }
        });
    }

    public final void stopScanAnimation() {
        if (scanAnimator != null) {
            // Cancelling leaves the line and both clip rectangles where they were.
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }
}
