/*
 * Keeps the attached view and a listener list. The public lifecycle methods are final and forward
 * to protected hooks that subclasses override, and view is null between detachView and the next
 * attachView.
 */
package com.welvelix.common.ui.presenter;

import com.welvelix.common.ui.mvp.MvpView;

import java.util.concurrent.CopyOnWriteArrayList;

public class BasePresenter<V extends MvpView>
        implements Presenter {

    public V view;

    /**
     * Copy-on-write lets a listener be added during notifyListeners without a
     * ConcurrentModificationException; a loop already running does not see the new listener.
     */
    private CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public final void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onStateChanged();
        }
    }

    @Override
    public final void attachView(final MvpView view) {
        // The cast is unchecked, so a view of another type is not rejected at this point.
        this.view = (V) view;
        onViewAttached((V) view);
    }

    @Override
    public final void detachView() {
        // The hook runs before view is cleared, so subclasses can still use the view inside it.
        onViewDetached();
        view = null;
    }

    @Override
    public final void resume() {
        onResume();
    }

    @Override
    public final void pause() {
        onPause();
    }

    protected void onViewAttached(final V view) {
    }

    protected void onViewDetached() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

}
