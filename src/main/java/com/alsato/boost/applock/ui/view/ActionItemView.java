/*
 * Wraps an inflated layout in a frame and lets the caller set the title text from a string
 * resource and attach a click listener to that title view, not to the frame itself.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.prime.R;

/**
 * ActionItemView is used to organize the action items in "Locking" title bar.
 */
public final class ActionItemView extends FrameLayout {
    private TextView titleView;

    public ActionItemView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout becomes a child of this frame and the frame is
        // returned, so the lookup below searches its children.
        View view = inflater.inflate(R.layout.k5, this, true);
        titleView = view.findViewById(R.id.a21);
    }

    public final void setTitleAndListener(int titleResId, OnClickListener onClickListener) {
        titleView.setText(titleResId);
        titleView.setOnClickListener(onClickListener);
    }
}
