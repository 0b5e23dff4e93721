package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.R;

/**
 * A settings row with a title and optionally an icon, a value at the end, a comment line below and
 * a remark image.
 */
public class TextThinkItem extends ClickableThinkItem {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView valueView;
    private final TextView commentView;
    private final ImageView remarkView;
    private String title;

    public TextThinkItem(Context context, int thinkItemId, String title) {
        super(context, thinkItemId);
        iconView = findViewById(R.id.iv_think_item_icon);
        titleView = findViewById(R.id.tv_think_item_title);
        valueView = findViewById(R.id.tv_think_item_value);
        commentView = findViewById(R.id.tv_think_item_comment);
        remarkView = findViewById(R.id.iv_think_item_remark);
        this.title = title;
        titleView.setText(title);
    }

    /**
     * A row that only shows a title and its value.
     */
    public TextThinkItem(Context context, String title, String value) {
        this(context, 0, title);
        setValue(value);
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_text;
    }

    @Override
    public void refreshTitle() {
        titleView.setText(title);
    }

    public void setIcon(int drawableResId) {
        iconView.setImageResource(drawableResId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconColorFilter(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * An icon shown at the larger size.
     */
    public void setBigIcon(int drawableResId) {
        int size = getResources().getDimensionPixelSize(R.dimen.th_think_item_big_icon_size);
        iconView.getLayoutParams().width = size;
        iconView.getLayoutParams().height = size;
        setIcon(drawableResId);
    }

    public void setRemarkImageView(int drawableResId) {
        remarkView.setImageResource(drawableResId);
    }

    public void showRemark() {
        remarkView.setVisibility(View.VISIBLE);
    }

    public void hideRemark() {
        remarkView.setVisibility(View.GONE);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
        valueView.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }

    public void setComment(String comment) {
        commentView.setText(comment);
        commentView.setVisibility(comment == null ? View.GONE : View.VISIBLE);
    }

    public void setComment(String comment, int color) {
        setComment(comment);
        commentView.setTextColor(color);
    }
}
