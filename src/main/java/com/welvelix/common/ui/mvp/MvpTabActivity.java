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
        // The factory is picked from the runtime subclass.
        presenterHolder = new PresenterHolder<>(ProviderFactory.forClass(getClass()));
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Restore must precede attachView; restoreState throws if the presenter already exists.
        if (savedInstanceState != null) {
            presenterHolder.restoreState(savedInstanceState.getBundle("presenter_state"));
        }
        presenterHolder.attachView(this);
    }

    @Override
    public final void y() {
        // The presenter is released only when o().isFinishing() is true.
        presenterHolder.destroy(o().isFinishing());
        super.y();
    }

    @Override
    public final void d(Bundle outState) {
        super.d(outState);
        outState.putBundle("presenter_state", presenterHolder.saveState());
    }

    @Override
    public void g() {
        super.g();
        presenterHolder.resume();
    }

    @Override
    public void h() {
        // Pause before super, the reverse of the resume order.
        presenterHolder.pause();
        super.h();
    }
}
