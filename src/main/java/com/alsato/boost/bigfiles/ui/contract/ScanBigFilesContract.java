/*
 * Pairs the big-file screen's view callbacks with its presenter actions: the presenter checks
 * storage permission, scans for files filtered by minimum size and file type, and deletes a chosen
 * set, reporting each outcome back through the view methods.
 */
package com.alsato.boost.bigfiles.ui.contract;

import android.content.Context;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface ScanBigFilesContract {
    interface ScanBigFilesView extends MvpView {
        Context getContext();

        void onPermissionChecked(boolean isPermissionOk);

        void onScanStart();

        void showBigFiles(List<FileInfo> fileInfoList);

        void onDeleteFinished();
    }

    interface ScanBigFilesActions extends Presenter {
        void checkPermissionAndScan();

        void startFindBigFiles(int minSize, int fileType);

        void deleteFiles(Set<FileInfo> fileInfoSet);
    }
}
