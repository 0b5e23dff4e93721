/*
 * Pairs the main app-lock screen view, which shows a header item, the locked PackageItem list and
 * a lock-enabled flag, with a presenter whose single call reacts to a header being selected.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.HeaderItem;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface AppLockMainContract {

    interface AppLockMainView extends MvpView {

        Context getContext();

        void showLockItem(HeaderItem selectedHeader);

        void showLockedApps(List<PackageItem> lockedApps);

        void showLockEnabled(boolean shouldShow);
    }

    interface AppLockMainPresenter extends Presenter {

        void selectLockItem(HeaderItem selectedItem);
    }
}
