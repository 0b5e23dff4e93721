/*
 * Builds a two-row panel of six tappable tool tiles and reports taps by numeric tool id.
 * Construction inflates the container and calls addTool three times per row; each call gives a
 * tile its tint, icon, label and ToolTag and registers it in toolViews under its id. Every tile
 * shares one touch listener for the press animations and one click listener. The click listener
 * delays each tap by an integer resource, then forwards the tile's id to the listener set by
 * setAdvancedToolsGridViewListener.
 */
package com.alsato.boost.main.ui.view;

import android.annotation.SuppressLint;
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

import com.alsato.boost.prime.R;

/**
 * A grid view that houses the six advanced tools, three per line.
 */
public class AdvancedToolsGridView extends FrameLayout {
    /**
     * Background tints in ARGB form, indexed by tool id minus one: tool 1 takes index 0 and tool 6
     * takes index 5.
     */
    private static final int[] iconTints = new int[]{0xFF369AF7, 0xFF689AF7, 0xFF25D1AA, 0xFF7F66F1, 0xFFFF6A6A, 0xFFFAB64F};
    private ToolClickListener listener;
    /**
     * True from an accepted tap until its delayed callback runs; taps on any tile of this grid in
     * between are dropped.
     */
    private boolean clickPending = false;
    /**
     * Tile views keyed by tool id 1 to 6, for callers that need a tile's ToolTag value label or
     * icon; a repeated id would replace the earlier tile in this map.
     */
    public SparseArray<View> toolViews = new SparseArray<View>(6);

    public AdvancedToolsGridView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AdvancedToolsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AdvancedToolsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public void setAdvancedToolsGridViewListener(ToolClickListener listener) {
        this.listener = listener;
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.k0, this);

        // Grab tool item inflate panels.
        LinearLayout line1 = (LinearLayout) view.findViewById(R.id.line1);
        LinearLayout line2 = (LinearLayout) view.findViewById(R.id.md);

        // Tiles are added left to right in call order, so ids 1 to 3 fill the first row and ids 4
        // to 6 fill the second.
        addTool(inflater, line1, 1, iconTints[0], R.drawable.hj, getContext().getString(R.string.a36));
        addTool(inflater, line1, 2, iconTints[1], R.drawable.ht, getContext().getString(R.string.a47));
        addTool(inflater, line1, 3, iconTints[2], R.drawable.in, getContext().getString(R.string.a4i));
        addTool(inflater, line2, 4, iconTints[3], R.drawable.ef, getContext().getString(R.string.a37));
        addTool(inflater, line2, 5, iconTints[4], R.drawable.gx, getContext().getString(R.string.a3x));
        addTool(inflater, line2, 6, iconTints[5], R.drawable.hz, getContext().getString(R.string.a48));
    }

    /**
     * @param toolId      Numeric value used for callback to tool handler
     * @param tint        Tint of the tool background
     * @param iconId      Resource id of the icon drawable
     * @param description The label of the tool that will appear
     */
    private void addTool(LayoutInflater inflater, ViewGroup parent, int toolId, int tint,
                         int iconId, String description) {
        // Inflated against the row only for its layout parameters; addView below attaches the tile
        // once it is filled in.
        View toolView = inflater.inflate(R.layout.ew, parent, false);

        ImageView toolBackground = (ImageView) toolView.findViewById(R.id.j6);
        ImageView toolIcon = (ImageView) toolView.findViewById(R.id.k9);
        TextView toolLabel = (TextView) toolView.findViewById(R.id.a21);
        TextView valueLabel = (TextView) toolView.findViewById(R.id.zq);
        ImageView valueIcon = (ImageView) toolView.findViewById(R.id.jn);

        // The tag carries the id that the click callback reports, plus the value label and icon
        // that callers reach through toolViews.
        ToolTag toolTag = new ToolTag();
        toolTag.toolId = toolId;
        toolTag.label = valueLabel;
        toolTag.icon = valueIcon;
        toolView.setTag(toolTag);

        toolBackground.setColorFilter(tint);
        toolIcon.setImageResource(iconId);
        toolLabel.setText(description);

        // Hide the tool value label initially.
        valueLabel.setVisibility(View.GONE);

        parent.addView(toolView);

        toolView.setOnTouchListener(touchListener);
        toolView.setOnClickListener(clickListener);

        toolViews.put(toolId, toolView);
    }

    /**
     * Animate a view while it is being touched.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener touchListener = (view, event) -> {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.af));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.ae));
        }
        // Returning false leaves the event to the view's own handling, so the tap still reaches
        // the click listener after the animation starts.
        return false;
    };

    /**
     * Listener to handle tool click events.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (clickPending) {
                return;
            }

            clickPending = true;
            // The id is delivered only after the resource delay, and clickPending blocks further
            // taps until then; for example, two quick taps on tools 1 and 4 yield a single
            // callback, for tool 1.
            view.postDelayed(() -> handleClick(view), view.getResources().getInteger(R.integer.k));
        }

        private void handleClick(View view) {
            // The flag is cleared before the listener check, so with no listener set the tap is
            // lost, but the grid still accepts taps again.
            clickPending = false;

            if (listener != null) {
                ToolTag tag = (ToolTag) view.getTag();
                listener.onToolClicked(tag.toolId);
            }
        }
    };

    public interface ToolClickListener {
        void onToolClicked(int id);
    }

    public final class ToolTag {
        int toolId;
        public ImageView icon;
        TextView label;
    }
}
