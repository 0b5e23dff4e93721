/*
 * Bundle of the views that make up one rendered native ad, plus the subset of views meant to
 * respond to clicks.
 */
package com.welvelix.common.ad.model;

import android.view.View;
import android.view.ViewGroup;

public final class AdViewHolder {
    public View ctaButton;
    public View titleView;
    public View bodyView;
    public View iconView;
    public ViewGroup adChoiceContainer;
    public ViewGroup coverContainer;
    public ViewGroup iconContainer;
    public ViewGroup rootView;
    public View[] clickableViews;
}
