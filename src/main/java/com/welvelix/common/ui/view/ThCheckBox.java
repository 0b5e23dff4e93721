/*
 * A two-state image checkbox: setChecked stores the flag and swaps between the checked and
 * unchecked vector drawables. The colors are read once at construction from attributes, falling
 * back to the theme's primary color and a fixed default. A checked box is tinted with mainColor
 * when enabled and disableColor when disabled; an unchecked box always gets disableColor.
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
 * Checkbox
 * image color follows the enabled state when the check state is set.
 */
public class ThCheckBox extends AppCompatImageView {

    private int disableColor;
    private int mainColor;

    /**
     * Writable from outside; assigning it directly changes neither the drawable nor the tint,
     * which only setChecked updates.
     */
    public boolean checked = false;

    public ThCheckBox(Context context) {
        super(context);

        initAttributes(context, null, 0);
    }


    public ThCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public ThCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }


    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The default for the attribute read below, and the value used when there are no
        // attributes.
        disableColor = Color.parseColor("#737373");

        if (attrs == null) {
            mainColor = ContextCompat.getColor (context, ThemeRes.ColorResources.th_primary);
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ThemeRes.StyleableResources.ThCheckBox,
                    defStyle, defStyle);
            mainColor = typedArray.getColor(ThemeRes.StyleableResources.PartialCheckBox_mainColor, ContextCompat.getColor(context, ThemeRes.ColorResources.th_primary));
            disableColor = typedArray.getColor(ThemeRes.StyleableResources.PartialCheckBox_disableColor, disableColor);
            typedArray.recycle();
        }
    }


    public void setChecked(boolean checked) {

        this.checked = checked;

        // The tint reflects the enabled state only at this call; a later enabled change does not
        // re-tint until setChecked runs again. The unchecked branch below overrides it.
        if (this.isEnabled()) {
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }

        if (checked) {
            setImageResource(ThemeRes.DrawableResources.th_ic_vector_checked);
        } else {
            setImageResource(ThemeRes.DrawableResources.th_ic_vector_unchecked);
            setColorFilter(disableColor);
        }
    }
}
