/*
 * Declares the two sides of the empty-folder cleaning screen: a presenter that is handed the empty
 * folders to delete, and a view that shows when deletion starts and how far it has progressed.
 */
package com.alsato.boost.emptyfolder.ui.contract;

import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

/**
 * Contract between the clean empty folder view and
 * {@link com.alsato.boost.emptyfolder.ui.presenter.CleanEmptyFolderPresenter}.
 */
public interface CleanEmptyFolderContract {

    interface Presenter extends com.welvelix.common.ui.presenter.Presenter {

        void onEmptyFoldersFound(List<EmptyFolderItem> emptyFolderList);
    }

    interface CleanEmptyFolderView extends MvpView {

        void showCleanStart();

        void showCleaningProgress(int progress);
    }
}
