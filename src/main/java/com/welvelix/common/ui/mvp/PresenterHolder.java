/*
 * Creates or recovers a presenter lazily. When saved state holds a presenter id, the presenter is
 * looked up in ObjectRegistry, which lets a presenter outlive a recreated view. Otherwise the
 * factory creates one and registers it. restoreState must therefore run before the first
 * getPresenter, which attachView and saveState both call.
 */
package com.welvelix.common.ui.mvp;

import android.os.Bundle;

import com.welvelix.common.ui.presenter.manager.ObjectRegistry;
import com.welvelix.common.ui.presenter.manager.PresenterFactory;
import com.welvelix.common.ui.presenter.Presenter;

public final class PresenterHolder<P extends Presenter> {

    private PresenterFactory<P> presenterFactory;
    private P presenter;
    private Bundle savedState;

    public PresenterHolder(PresenterFactory<P> factory) {
        presenterFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public final P getPresenter() {
        // Without a factory, only a presenter that is already held can be returned.
        if (presenterFactory == null) {
            return presenter;
        }

        // A lookup that finds nothing leaves presenter null, and the code below then creates a new
        // one.
        if (presenter == null && savedState != null) {
            presenter = (P) ObjectRegistry.getInstance().get(savedState.getString("presenter_id"));
        }

        if (presenter == null) {
            presenter = presenterFactory.create();
            ObjectRegistry.getInstance().register(presenter);

            if (presenter != null && savedState != null) {
                savedState.getBundle("presenter");
            }
        }

        // The saved state is used only once, so later calls never look it up again.
        savedState = null;
        return presenter;
    }

    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        // Makes sure a presenter exists, so that its registry key can be saved.
        getPresenter();
        if (presenter != null) {
            bundle.putBundle("presenter", new Bundle());
            bundle.putString("presenter_id", ObjectRegistry.getInstance().getKey(presenter));
        }
        return bundle;
    }

    public final void restoreState(Bundle bundle) {
        if (presenter != null) {
            throw new IllegalArgumentException("onRestoreInstanceState() should be called before onResume()");
        }
        // Keep a detached copy of the saved state
        savedState = (Bundle) ParcelUtils.unmarshall(ParcelUtils.marshall(bundle));
    }

    public final <V extends MvpView> void attachView(V view) {
        getPresenter();
        if (presenter != null) {
            presenter.attachView(view);
        }
    }

    /**
     * Always detaches the view. With true it also notifies listeners and drops the reference, so
     * the next getPresenter looks up or creates a presenter again.
     */
    public final void destroy(boolean needDestroyPresenter) {
        if (presenter != null) {
            presenter.detachView();
            if (needDestroyPresenter) {
                presenter.notifyListeners();
                presenter = null;
            }
        }
    }

    public final void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public final void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

}
