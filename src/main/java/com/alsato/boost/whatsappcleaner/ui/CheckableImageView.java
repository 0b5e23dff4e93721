/*
 * Image view that holds a checked flag and shows one of two drawables for it, so a list row can
 * use it as its check box through the Checkable interface.
 */
package com.alsato.boost.whatsappcleaner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.alsato.boost.prime.R;

/**
 * An ImageView that implements Checkable and shows a checked or an unchecked image
 * according to its state.
 */

public class CheckableImageView extends AppCompatImageView implements Checkable {

    /**
     * No image is set from this flag until setChecked is first called, so the image from the
     * layout shows before that.
     */
    private boolean checked = false;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is stored before the image is swapped, and calling with the current value still
        // reloads the same drawable.
        this.checked = checked;
        if(checked) {
            setImageResource(R.drawable.ps);
        } else {
            setImageResource(R.drawable.qh);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
