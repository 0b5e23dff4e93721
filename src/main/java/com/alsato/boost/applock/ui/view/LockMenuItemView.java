/*
 * Wraps an inflated layout holding a title and a check box for one row of a popup menu. The title
 * comes from a string resource, the click listener goes on the whole frame, and the check box
 * state is set directly. The check box field is package-visible so LockScreenView2 can read its
 * state when a row is toggled.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;

/**
 * LockMenuItemView is used to organize the menu items in lock popup menu.
 */
public final class LockMenuItemView extends FrameLayout {
    private TextView titleView;
    CheckBox checkBox;

    public LockMenuItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.k4, this, true);
        titleView = view.findViewById(R.id.a21);
        checkBox = view.findViewById(R.id.dk);
    }

    public final void setTitleAndListener(int titleResId, OnClickListener onClickListener) {
        titleView.setText(titleResId);
        // Unlike ActionItemView, the listener is set on the frame, so a tap anywhere in the row
        // fires it, not only a tap on the title.
        setOnClickListener(onClickListener);
    }

    public final void setMenuChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }
}
