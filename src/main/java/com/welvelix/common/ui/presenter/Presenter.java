/*
 * Contract that PresenterHolder drives: attach and detach a view, resume and pause, and notify
 * listeners when the presenter is released.
 */
package com.welvelix.common.ui.presenter;

import com.welvelix.common.ui.mvp.MvpView;

public interface Presenter {

    void addListener(Listener listener);

    void notifyListeners();

    void attachView(MvpView view);

    void detachView();

    void resume();

    void pause();

    interface Listener {
        void onStateChanged();
    }

}
