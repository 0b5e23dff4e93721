/*
 * Base for presenter-backed themed activities that finishes itself in onStop whenever the private
 * finishOnStop flag is true.
 */
package com.alsato.boost.common.ui.activity;

import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class BaseActivity<P extends Presenter> extends ThemedActivity<P> {

    private boolean finishOnStop = false;

    @Override
    public void onStop() {
        super.onStop();

        if (finishOnStop) {
            finish();
        }
    }
}
