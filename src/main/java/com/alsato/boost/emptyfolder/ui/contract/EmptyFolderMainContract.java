/*
 * Declares the two sides of the empty-folder main screen: a presenter that handles the scan and
 * clean requests, and a view that shows scan progress, the permission outcome and the empty
 * folders found.
 */
package com.alsato.boost.emptyfolder.ui.contract;

import android.content.Context;

import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;

/**
 * Contract between the empty folder main view and
 * {@link com.alsato.boost.emptyfolder.ui.presenter.EmptyFolderMainPresenter}.
 */
public interface EmptyFolderMainContract {

    interface Presenter extends com.welvelix.common.ui.presenter.Presenter {

        void onStartCleanRequested();

        void onScanRequested();
    }

    interface EmptyFolderMainView extends MvpView {

        /**
         * The presenter uses this context to build its permission helper and to construct the scan
         * task.
         */
        Context getContext();

        void showScanProgress(int progress);

        void showPermissionResult(boolean isGranted);

        void showEmptyFolders(List<EmptyFolderItem> emptyFolders);
    }
}
