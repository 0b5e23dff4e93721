package com.alsato.boost.antivirus.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager whose c() override always returns true.
 */
public class PreserverAnimationLinearLayoutManager extends LinearLayoutManager {

    @Override
    public final boolean c() {
        return true;
    }
}
