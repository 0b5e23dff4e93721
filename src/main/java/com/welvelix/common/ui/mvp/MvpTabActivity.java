/*
 * Gives a TabFragment subclass the same presenter lifecycle: restore, then attach in onCreate;
 * resume and pause in onStart and onStop; save the presenter id; and on destroy, detach the view
 * and release the presenter only when the activity finishes or the fragment is removed. onCreate,
 * onDestroy and onSaveInstanceState are final.
 */
package com.welvelix.common.ui.mvp;

import android.os.Bundle;

import com.welvelix.common.ui.activity.tabactivity.TabFragment;
import com.welvelix.common.ui.presenter.manager.ProviderFactory;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class MvpTabActivity<P extends Presenter>
        extends TabFragment
        implements MvpView {
    protected PresenterHolder<P> presenterHolder;

    public MvpTabActivity() {
        presenterHolder = new PresenterHolder<>(ProviderFactory.forClass(getClass()));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.attachView(this);
    }

    @Override
    public final void onDestroy() {
        // The presenter is released when the activity finishes or this fragment is removed.
        presenterHolder.destroy(getActivity().isFinishing() || isRemoving());
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public void onStart() {
        // Subclasses that override onStart or onStop must call super, or the presenter is not
        // resumed or paused.
        super.onStart();
        presenterHolder.resume();
    }

    @Override
    public void onStop() {
        presenterHolder.pause();
        super.onStop();
    }
}
