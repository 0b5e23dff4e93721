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
        // The factory is picked from the runtime subclass of this fragment.
        presenterHolder = new PresenterHolder<>(ProviderFactory.forClass(getClass()));
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Restore must precede attachView; restoreState throws if the presenter already exists.
        if (null != savedInstanceState) {
            this.presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        this.presenterHolder.attachView(this);
    }

    @Override
    public void y() {
        // The presenter is released only when o().isFinishing() is true; otherwise it stays
        // registered.
        presenterHolder.destroy(o().isFinishing());
        super.y();
    }

    @Override
    public final void d(Bundle outState) {
        super.d(outState);
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public final void g() {
        super.g();
        presenterHolder.resume();
    }

    @Override
    public final void h() {
        // Pause before super, the reverse of the resume order.
        presenterHolder.pause();
        super.h();
    }
}
