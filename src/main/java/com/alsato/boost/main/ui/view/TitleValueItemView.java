/*
 * List row with an icon, a title and two value images, built on ClickableThinkItem with the layout
 * returned by getLayout. The constructor stores the title and looks up the child views.
 * refreshTitle and setTitleText both write the stored title to the title view, and callers fill
 * the value images through the two getters.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.prime.R;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;

/**
 * An item view of the list with a title and two value image views.
 */
public final class TitleValueItemView extends ClickableThinkItem {
    private ImageView iconView;
    private TextView titleView;
    private ImageView valueImageView1;
    private ImageView valueImageView2;
    private String title;

    public TitleValueItemView(Context context, String title) {
        super(context, 1);
        this.title = title;
        iconView = (ImageView) findViewById(R.id.iv_think_item_icon);
        titleView = (TextView) findViewById(R.id.vr);

        valueImageView1 = (ImageView) findViewById(R.id.vf);
        valueImageView2 = (ImageView) findViewById(R.id.vg);
    }

    @Override
    public final void refreshTitle() {
        super.refreshTitle();
        // The stored title is written after super.refreshTitle() returns, so it is the title
        // view's text when this call ends.
        titleView.setText(title);
    }

    public final void setTitleText(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    public final void setIcon(int drawableResId) {
        iconView.setImageResource(drawableResId);
        iconView.setVisibility(View.VISIBLE);
    }

    public final void setIconColorFilter(int color) {
        // SRC_IN paints the color only where the icon is opaque, so the icon keeps its shape but
        // takes a single color.
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public final ImageView getValueImageView1() {
        return valueImageView1;
    }

    public final ImageView getValueImageView2() {
        return valueImageView2;
    }

    @Override
    public final int getLayout() {
        return R.layout.iu;
    }
}
