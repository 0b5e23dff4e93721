/*
 * Image view that implements Checkable by switching between two drawables read from XML
 * attributes. setChecked and toggle change the state and the image together.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsato.boost.AppResources.StyleableRes;

public class CheckBox extends AppCompatImageView implements Checkable {
    private boolean checked = false;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * This constructor reads no attributes, so both drawables stay null.
     */
    private CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With no attributes, both drawables stay null, and any state change then clears the
        // image.
        if(attrs == null)
            return;

        // Index 0 is read as the checked drawable and index 1 as the unchecked one. This order has
        // to match StyleableRes.CheckBox.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.CheckBox);
        checkedDrawable = array.getDrawable(0);
        uncheckedDrawable = array.getDrawable(1);

        array.recycle();
    }

    @Override
    public void setChecked(boolean checked){
        this.checked = checked;
        updateDrawable();
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
        updateDrawable();
    }

    private void updateDrawable() {
        // The image only changes through setChecked or toggle, so the starting state is not drawn
        // until one of them is called.
        if(this.checked) setImageDrawable(this.checkedDrawable);
        else setImageDrawable(this.uncheckedDrawable);
    }
}
