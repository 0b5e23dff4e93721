/*
 * Declares the view and presenter pair for a list of app-lock entries: the presenter loads, adds,
 * removes and saves AppInfo items, and the view receives either the whole list or single added or
 * removed entries to display.
 */
package com.alsato.boost.applock.ui.contract;

import android.content.Context;

import com.alsato.boost.applock.c.AppInfo;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

public interface AppLockItemContract {

    interface AppLockItemView extends MvpView {

        Context getHostContext();

        void showItems(List<AppInfo> items);

        void showAddedItem(AppInfo addedItem);

        void showRemovedItems(List<AppInfo> removedItems);

        void showRemovedItem(AppInfo removedItem);
    }

    interface AppLockItemPresenter extends Presenter {

        void addItem(AppInfo addedItem);

        void removeItem(AppInfo removedItem);

        void loadItems();

        void saveItems();
    }
}
