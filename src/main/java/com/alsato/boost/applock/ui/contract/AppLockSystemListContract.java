/*
 * Pairs a system-item lock list view with a presenter that locks or unlocks one SystemLockItem at
 * a time; the view shows a section with its locked items, adds or removes single items, and can
 * open a security-question dialog or the main screen.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.adapter.SystemLockSection;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Set;

public interface AppLockSystemListContract {

    interface AppLockSystemListView extends MvpView {

        Context getContext();

        void showApps(SystemLockSection section, Set<SystemLockItem> lockedItems);

        void addApp(SystemLockItem item);

        void removeApp(SystemLockItem item);

        void showSecurityQuestionDialog();

        void showMainScreen();
    }

    interface AppLockSystemListPresenter2 extends Presenter {

        void lockApp(SystemLockItem item);

        void unlockApp(SystemLockItem item);
    }
}
