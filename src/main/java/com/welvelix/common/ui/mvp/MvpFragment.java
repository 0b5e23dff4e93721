/*
 * Binds a presenter to a fragment's lifecycle through a PresenterHolder that is created from the
 * subclass's class. onCreate restores the saved state before attaching the view. onStart and
 * onStop drive resume and pause, and onDestroy always detaches the view. The save, start and stop
 * methods are final, so subclasses cannot skip the presenter calls.
 */
package com.welvelix.common.ui.mvp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.presenter.manager.ProviderFactory;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class MvpFragment<P extends Presenter>
        extends Fragment
        implements MvpView {
    public PresenterHolder<P> presenterHolder;

    public MvpFragment() {
        presenterHolder = new PresenterHolder<>(ProviderFactory.forClass(getClass()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restore must precede attachView, because restoreState throws once a presenter
        // exists.
        if (null != savedInstanceState) {
            this.presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        this.presenterHolder.attachView(this);
    }

    @Override
    public void onDestroy() {
        // The presenter is released when the activity finishes or this fragment is removed;
        // otherwise it stays registered.
        presenterHolder.destroy(getActivity().isFinishing() || isRemoving());
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public final void onStart() {
        super.onStart();
        presenterHolder.resume();
    }

    @Override
    public final void onStop() {
        presenterHolder.pause();
        super.onStop();
    }
}
