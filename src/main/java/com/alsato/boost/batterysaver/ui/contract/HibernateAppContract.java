/*
 * Pairs a view that only supplies a Context with a presenter whose one action starts hibernation;
 * HibernateAppPresenter implements the presenter side.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

public interface HibernateAppContract {
    interface HibernateAppView extends MvpView {
        Context getContext();
    }

    interface HibernateAppPresenterActions extends Presenter {
        void startHibernate();
    }
}
