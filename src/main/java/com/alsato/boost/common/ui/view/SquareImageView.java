/*
 * Image view that forces its measured height to equal the width taken from the width measure spec,
 * so it is always square.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Make a square with the same width as this view have
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The spec size is used instead of super's measured width. For example, a 300 px spec
        // gives 300×300 whatever the drawable's aspect ratio.
        setMeasuredDimension(width, width);
    }
}
