package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.R;

/**
 * A settings row with a title and a check mark the screen sets.
 */
public class ThinkCheckItem extends ClickableThinkItem {

    private final ImageView checkView;
    private final TextView titleView;
    private final String title;
    private boolean checked;

    public ThinkCheckItem(Context context, int thinkItemId, String title) {
        super(context, thinkItemId);
        titleView = findViewById(R.id.tv_think_item_title);
        checkView = findViewById(R.id.iv_think_item_check);
        this.title = title;
        titleView.setText(title);
        setChecked(false);
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_check;
    }

    @Override
    public void refreshTitle() {
        titleView.setText(title);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        checkView.setImageResource(checked ? R.drawable.th_ic_vector_checked : R.drawable.th_ic_vector_unchecked);
    }

    public boolean isChecked() {
        return checked;
    }
}
