package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps its height measure spec so that its content can fill it.
 * Only contains one child {@link FullSizeScrollContentLayout}.
 */
public class FullSizeScrollView extends ScrollView {

    private int heightMeasureSpec;

    public FullSizeScrollView(Context context) {
        super(context);
    }

    public FullSizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullSizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before super.onMeasure, because that call measures the child, and the child reads
        // this spec during the same pass. ScrollView itself gives the child an unspecified height.
        this.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }
}
