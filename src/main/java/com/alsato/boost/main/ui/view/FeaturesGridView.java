/*
 * Builds a two-row panel of four feature tiles whose first row depends on a remote configuration
 * check, and reports taps by feature id. addFeature sets each tile's icon and label, hides its
 * value label, attaches the shared touch and click listeners, stores a FeatureTag and registers
 * the tile in featureViews. setPrimaryColor later tints every registered icon through those tags.
 * Taps are delayed by an integer resource and then forwarded to the FeatureClickListener, and one
 * clickPending flag is shared by all tiles.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.prime.R;

/**
 * A grid view that houses a quartet of features in the Features view.
 */
public class FeaturesGridView extends FrameLayout {
    private FeatureClickListener listener;
    /**
     * Set while a delayed tap is pending; it is shared by every tile, so one tap blocks all others
     * until its callback runs.
     */
    private boolean clickPending = false;
    /**
     * Tiles keyed by feature id, either 2, 3, 4 and 6 or 1, 3, 4 and 6 depending on the
     * configuration branch; SparseArray iteration follows ascending key order, not row order.
     */
    public SparseArray<View> featureViews = new SparseArray<>(4);

    public FeaturesGridView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public FeaturesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public FeaturesGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public void setFeaturesGridViewListener(FeatureClickListener listener) {
        this.listener = listener;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.k1, this);

        // Grab feature item inflate panels.
        LinearLayout line1 = (LinearLayout) view.findViewById(R.id.line1);
        LinearLayout line2 = (LinearLayout) view.findViewById(R.id.md);

        // The first feature of the first line depends on the configuration.
        if (RemoteConfig.shouldShowCleanInEntry(context)) {
            addFeature(inflater, line1, 2, R.drawable.i4,
                    getContext().getString(R.string.a4c));
            addFeature(inflater, line1, 6, R.drawable.ee,
                    getContext().getString(R.string.a33));
        } else {
            addFeature(inflater, line1, 1, R.drawable.hd,
                    getContext().getString(R.string.a41));
            addFeature(inflater, line1, 6, R.drawable.ee,
                    getContext().getString(R.string.a33));
        }
        addFeature(inflater, line2, 4, R.drawable.es, getContext().getString(R.string.a39));
        addFeature(inflater, line2, 3, R.drawable.fj, getContext().getString(R.string.a3i));
    }

    /**
     * @param featureId   Numeric value used for callback to feature handler
     * @param iconId      Resource id of the icon drawable
     * @param description The label of the feature that will appear
     */
    private void addFeature(LayoutInflater inflater, ViewGroup parent, int featureId,
                            int iconId, String description) {
        // Inflated with the row only for its layout parameters; addView attaches the tile once its
        // icon and label are set.
        View featureView = inflater.inflate(R.layout.ez, parent, false);

        ImageView featureIcon = (ImageView) featureView.findViewById(R.id.k9);
        TextView featureLabel = (TextView) featureView.findViewById(R.id.zb);
        TextView valueLabel = (TextView) featureView.findViewById(R.id.zq);

        featureIcon.setImageResource(iconId);

        // Hide the feature value label initially.
        valueLabel.setVisibility(View.GONE);

        featureLabel.setText(description);
        parent.addView(featureView);

        featureView.setOnTouchListener(touchListener);
        featureView.setOnClickListener(clickListener);

        // The tag holds the id for the click callback, the icon for setPrimaryColor, and the value
        // label, which stays hidden until a caller shows it through featureViews.
        FeatureTag featureTag = new FeatureTag();
        featureTag.featureId = featureId;
        featureTag.icon = featureIcon;
        featureTag.valueView = valueLabel;
        featureView.setTag(featureTag);

        featureViews.put(featureId, featureView);
    }

    public void setPrimaryColor(int color) {
        // Applies the color filter to each registered tile's icon, read back through its
        // FeatureTag; tile labels are left unchanged.
        int size = featureViews.size();
        for (int i = 0; i < size; i++) {
            View view = featureViews.valueAt(i);
            FeatureTag featureTag = (FeatureTag) view.getTag();
            featureTag.icon.setColorFilter(color);
        }
    }

    /**
     * Animate a box as it is being touched.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.af));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.ae));
            }
            // Returning false lets the tile's own touch handling continue, so the click listener
            // still fires.
            return false;
        }
    };

    /**
     * Listener to handle Feature click events.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (clickPending) {
                return;
            }

            clickPending = true;
            // After the integer-resource delay, the callback clears clickPending before the
            // listener check, so a tap with no listener set is dropped but the grid is unlocked
            // again.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickPending = false;

                    if (listener != null) {
                        FeatureTag tag = (FeatureTag) view.getTag();
                        listener.onFeatureClicked(tag.featureId);
                    }
                }
            }, view.getResources().getInteger(R.integer.k));
        }
    };

    public interface FeatureClickListener {
        void onFeatureClicked(int id);
    }

    public final class FeatureTag {
        int featureId;
        ImageView icon;
        public TextView valueView;
    }
}
