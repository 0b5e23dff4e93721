/*
 * Declares a view that shows one AppInfoAdapter.AppInfoAdapterData value; its presenter adds no
 * calls beyond the base Presenter, and the final outer class only groups the two.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.ui.adapter.AppInfoAdapter;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

public final class LockTypeContract {

    public interface LockTypeView extends MvpView {

        Context getHostContext();

        void showLockType(AppInfoAdapter.AppInfoAdapterData data);
    }

    public interface LockTypePresenter extends Presenter {
    }
}
