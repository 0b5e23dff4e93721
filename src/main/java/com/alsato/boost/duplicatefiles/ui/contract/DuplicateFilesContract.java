/*
 * Declares the two sides of the duplicate-file screen. The View is told about permission state,
 * the start of a scan, its progress, the scan result and the groups left after a deletion. The
 * Presenter is asked to check permission, start a scan and delete a chosen set of files.
 */
package com.alsato.boost.duplicatefiles.ui.contract;

import android.content.Context;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.alsato.boost.duplicatefiles.model.ScanResult2;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface DuplicateFilesContract {
    interface View extends MvpView {
        Context getContext();

        void setPermissionGranted(boolean z);

        void showFindStarted();

        void updateProgress(int progress, long size);

        void showFindResult(ScanResult2 scanResult);

        void showDeleteResult(List<DuplicateGroup> duplicateFiles);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void checkPermission();

        void findDuplicateFiles();

        void deleteDuplicateFiles(Set<FileInfo> checkedFileInfos);
    }
}
