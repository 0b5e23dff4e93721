/*
 * Lays out RecyclerView items in a line like its parent, and reports predictive animation support
 * so RecyclerView runs its pre-layout pass for item animations.
 */
package com.alsato.boost.antivirus.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager whose supportsPredictiveItemAnimations() override always returns true.
 */
public class PreserverAnimationLinearLayoutManager extends LinearLayoutManager {

    public PreserverAnimationLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
