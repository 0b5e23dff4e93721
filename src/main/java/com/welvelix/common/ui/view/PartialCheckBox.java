/*
 * An image view used as a three-state checkbox: setCheckState picks a checked, unchecked or
 * partial vector drawable and tints it. The tint colors are read once at construction: mainColor
 * from an attribute or else the theme's primary color, and disableColor from an attribute or else
 * a fixed default. setCheckState tints with mainColor when enabled and with disableColor
 * otherwise, but unchecked always gets disableColor. setEnabled re-tints at once without changing
 * the drawable.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.ThemeRes;

/**
 * Checkbox with 'partial' state.
 */
public class PartialCheckBox extends AppCompatImageView {

    /** Partial check state.
     *  Checked.
     */
    public static final int PARTIAL_CHECK_STATE_CHECKED = 1;

    /** Partial check state.
     *  Unchecked.
     */
    public static final int PARTIAL_CHECK_STATE_UNCHECKED = 2;

    /** Partial check state.
     *  Partial checked, neither checked nor unchecked.
     */
    public static final int PARTIAL_CHECK_STATE_PARTIAL_CHECKED = 3;

    private int disableColor;
    private int mainColor;

    /**
     * Returned by getCheckState until setCheckState runs; no drawable is chosen for it at
     * construction.
     */
    private int checkState = PARTIAL_CHECK_STATE_UNCHECKED;

    public PartialCheckBox(Context context) {
        super(context);

        initAttributes(context, null, 0);
    }


    public PartialCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public PartialCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }


    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Assigned first so it serves as the default for the disableColor attribute below.
        disableColor = Color.parseColor("#737373");

        if (attrs == null) {
            mainColor = ContextCompat.getColor (context, ThemeRes.ColorResources.th_primary);
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ThemeRes.StyleableResources.PartialCheckBox,
                    defStyle, defStyle);
            mainColor = typedArray.getColor(ThemeRes.StyleableResources.PartialCheckBox_mainColor, ContextCompat.getColor(context, ThemeRes.ColorResources.th_primary));
            disableColor = typedArray.getColor(ThemeRes.StyleableResources.PartialCheckBox_disableColor, disableColor);
            typedArray.recycle();
        }
    }

    /**
     *
     * @param checkState
     * {@link #PARTIAL_CHECK_STATE_PARTIAL_CHECKED},
     * {@link #PARTIAL_CHECK_STATE_UNCHECKED},
     * {@link #PARTIAL_CHECK_STATE_CHECKED}
     */
    public void setCheckState(int checkState) {

        if (this.isEnabled()) {
            // The tint is chosen before the drawable, so the unchecked case below can override it.
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }

        this.checkState = checkState;
        switch (this.checkState) {
            case PARTIAL_CHECK_STATE_CHECKED:
                setImageResource(ThemeRes.DrawableResources.th_ic_vector_checked);
                break;

            case PARTIAL_CHECK_STATE_UNCHECKED:
                setImageResource(ThemeRes.DrawableResources.th_ic_vector_unchecked);
                // Unchecked is tinted with disableColor even when the box is enabled.
                setColorFilter(disableColor);
                break;

            case PARTIAL_CHECK_STATE_PARTIAL_CHECKED:
                setImageResource(ThemeRes.DrawableResources.th_ic_vector_partial_checked);
                break;

            // An unknown value is still stored, but it leaves the drawable as it was, with the
            // tint just applied.
            default:
                break;
        }
    }


    public int getCheckState() {
        return checkState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The tint follows only the enabled flag, whatever checkState is, so an unchecked box
        // enabled here shows mainColor until setCheckState runs again.
        if (enabled) {
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }
    }
}
