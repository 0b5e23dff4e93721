/*
 * Connects a presenter to the activity lifecycle through a PresenterHolder that is built from the
 * subclass's class when the activity is constructed. onCreate restores the saved presenter state
 * and then attaches the view. onStart and onStop resume and pause the presenter, and
 * onSaveInstanceState stores its registry id. onDestroy always detaches the view but releases the
 * presenter only when the activity is finishing, so the presenter can be found again after
 * recreation.
 */
package com.welvelix.common.ui.mvp;

import android.os.Bundle;

import com.welvelix.common.ui.activity.ProgressActivity;
import com.welvelix.common.ui.presenter.manager.ProviderFactory;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class BaseMvpActivity<P extends Presenter>
        extends ProgressActivity
        implements MvpView {
    public PresenterHolder<P> presenterHolder;

    public BaseMvpActivity() {
        presenterHolder = new PresenterHolder<>(ProviderFactory.forClass(getClass()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            // restoreState must come before attachView, because restoreState throws once the
            // holder has a presenter.
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.attachView(this);
    }

    @Override
    public void onDestroy() {
        presenterHolder.destroy(isFinishing());
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterHolder.resume();
    }

    @Override
    public void onStop() {
        presenterHolder.pause();
        super.onStop();
    }
}
