/*
 * Builds one row of the junk-cleaning list by inflating R.layout.kh into this frame and keeping
 * its icon, done mark, progress bar, title and size views. Callers fill the row through the
 * setters and switch between showProgress and showDone as the item's work moves on.
 */
package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsato.boost.prime.R;

public final class JunkCleaningItemView extends FrameLayout {

    private ImageView iconView;
    private ImageView doneView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView sizeView;

    public JunkCleaningItemView(Context context) {
        super(context);
        // With attachToRoot true, the layout's views are added under this frame, so the lookups
        // below search that subtree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.kh, this, true);
        iconView = (ImageView) rootView.findViewById(R.id.k9);
        doneView = (ImageView) rootView.findViewById(R.id.jj);
        progressBar = (ProgressBar) rootView.findViewById(R.id.in);
        titleView = (TextView) rootView.findViewById(R.id.a21);
        sizeView = (TextView) rootView.findViewById(R.id.a1g);
    }

    public final void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public final void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public final void setSizeText(String sizeText) {
        sizeView.setText(sizeText);
    }

    public final void showDone() {
        // 0 is View.VISIBLE and 8 is View.GONE, so the hidden indicator also gives up its layout
        // space.
        doneView.setVisibility(0);
        progressBar.setVisibility(8);
    }

    public final void showProgress() {
        doneView.setVisibility(8);
        progressBar.setVisibility(0);
    }
}
