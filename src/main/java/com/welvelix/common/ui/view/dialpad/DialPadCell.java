/*
 * Shows one dial pad key as a background plus a title or icon with an optional subtitle, each
 * child view made on first use and reused after that. setTheme must run before setTitle or
 * setSubtitle, because they read the theme's colors and fonts when they create their TextViews.
 * onMeasure sizes the children from the cell's own size, not from their content. onLayout centers
 * the title or icon and tucks the subtitle just under it. The stored code is only kept for the
 * owner to read back.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.ThemeRes;

/**
 * A dial pad cell contains a title (text), an icon or a subtitle (text) and a background.
 */
public final class DialPadCell extends ViewGroup {


    /**
     * Supplies the background, colors and fonts; it stays null until setTheme runs, so it must be
     * set before the text setters.
     */
    private DialPadTheme theme;

    /**
     * Key value kept for the owner; this class only stores it and returns it.
     */
    private int code;

    private TextView titleView;

    private TextView subtitleView;

    private ImageView iconView;


    public DialPadCell(Context context) {
        super(context);
    }

    public final void setTheme(@NonNull DialPadTheme theme) {
        this.theme = theme;
        this.setBackgroundResource(this.theme.backgroundRes);
    }

    /**
     * Set the title of the cell.
     *
     * @param title site title
     */
    public final void setTitle(String title) {
        // The TextView is built once, and the theme's color, font and gravity are applied only
        // then, so a later setTheme does not restyle an existing title.
        if (this.titleView == null) {
            // 如果没有标题
            final TextView textView = new TextView(getContext());
            // 标题颜色
            textView.setTextColor(this.theme.textColor);
            // 标题字体
            textView.setTypeface(Typeface.create(this.theme.titleTypeface, Typeface.NORMAL));
            // 居中对齐
            textView.setGravity(Gravity.CENTER);
            // 设置布局参数
            textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.titleView = textView;
            addView(this.titleView);
        }
        this.titleView.setText(title);

    }

    public final void setIcon(@DrawableRes int iconRes, boolean tinted) {
        if (this.iconView == null) {
            // 如果没有图标
            ImageView imageView = new ImageView(getContext());
            // 设置图标比例
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The tint is chosen only when the ImageView is first created; later calls with a
            // different tinted value change the image but keep the first filter.
            if (tinted) {
                // 如果需要设置图标为白色
                imageView.setColorFilter(ContextCompat.getColor(getContext(), ThemeRes.ColorResources.white));
            }

            this.iconView = imageView;
            addView(this.iconView);
        }
        this.iconView.setImageResource(iconRes);
    }

    public final void setSubtitle(String subtitle) {
        // Built once like the title, using the theme's subtitle color and font.
        if (this.subtitleView == null) {
            // 如果没有副标题
            final TextView textView = new TextView(getContext());
            // 设置字体颜色
            textView.setTextColor(this.theme.subtitleColor);
            // 设置字体
            textView.setTypeface(Typeface.create(this.theme.subtitleTypeface, Typeface.NORMAL));
            // 设置字体居中位置
            textView.setGravity(Gravity.CENTER);
            // 设置布局参数
            textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.subtitleView = textView;
            addView(this.subtitleView);
        }
        this.subtitleView.setText(subtitle);
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * EXACTLY returns the spec size, AT_MOST returns the larger of the spec size and defaultSize,
     * and UNSPECIFIED returns defaultSize; e.g. AT_MOST 300 with default 0 gives 300, while
     * UNSPECIFIED gives 0.
     */
    @SuppressWarnings("SameParameterValue")
    private static int measureDimension(int measureSpec, int defaultSize) {
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int result;
        switch (specMode) {
            case View.MeasureSpec.AT_MOST: {
                result = Math.max(specSize, defaultSize);
                break;
            }

            case View.MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;

            default:
                result = specSize;
        }
        return result;
    }

    /**
     * Text sizes follow the cell height rather than the text, so a 100px tall cell gets a 50px
     * title and a 15px subtitle; the icon is forced to half the width and half the height.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {




        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();
        // 根据测量规格计算宽度和高度
        final int width = measureDimension(widthMeasureSpec, minWidth);
        final int height = measureDimension(heightMeasureSpec, minHeight);

        final TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * 0.5f));
            // A spec of 0 means UNSPECIFIED with size 0, so the TextView takes the natural size of
            // its text at the new text size.
            titleView.measure(0, 0);
        }

        final ImageView iconView = this.iconView;
        if (iconView != null) {
            iconView.measure(
                    MeasureSpec.makeMeasureSpec((int) (width * 0.5f), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (height * 0.5f), MeasureSpec.EXACTLY)
            );
        }

        final TextView subtitleView = this.subtitleView;
        if (subtitleView != null) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * 0.15f));
            subtitleView.measure(0, 0);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * The title and icon are centered, then lifted by half the subtitle height; the subtitle is
     * centered horizontally and overlaps the bottom of the view above it by 30% of its own height.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取宽度
        final int width = getMeasuredWidth();
        // 获取高度
        final int height = getMeasuredHeight();



        final TextView subtitleView = this.subtitleView;
        int vOffset = 0;
        if (subtitleView != null) {
            vOffset = -(int) (subtitleView.getMeasuredHeight() / 2.0);
        }

        final TextView titleView = this.titleView;
        int sb = 0;
        if (titleView != null) {


            int sl = (width - titleView.getMeasuredWidth()) / 2;

            // E.g. a cell 100 tall, a title 60 tall and a subtitle 20 tall give vOffset -10, so
            // the title spans 10 to 70 and the subtitle starts at 70 - 6 = 64.
            int st = (height - this.titleView.getMeasuredHeight()) / 2 + vOffset;

            int sr = sl + this.titleView.getMeasuredWidth();

            // sb holds the bottom edge of the last view placed above the subtitle; if both a title
            // and an icon exist, the icon's bottom is used because it is laid out later.
            sb = st + this.titleView.getMeasuredHeight();
            this.titleView.layout(sl, st, sr, sb);
        }

        final ImageView iconView = this.iconView;
        if (iconView != null) {
            final int sl = (width - iconView.getMeasuredWidth()) / 2;
            final int st = (height - this.iconView.getMeasuredHeight()) / 2 + vOffset;
            final int sr = sl + this.iconView.getMeasuredWidth();
            sb = st + this.iconView.getMeasuredHeight();
            this.iconView.layout(sl, st, sr, sb);
        }

        if (subtitleView != null) {
            final int sl = (width - subtitleView.getMeasuredWidth()) / 2;
            final int st = (sb - (int) (subtitleView.getMeasuredHeight() * 0.3));
            final int sr = sl + this.subtitleView.getMeasuredWidth();
            sb = st + this.subtitleView.getMeasuredHeight();
            this.subtitleView.layout(sl, st, sr, sb);
        }
    }

}
