/*
 * Defines the view and presenter pair for the recycle bin screen. The presenter loads grouped
 * recycled files and restores or deletes a chosen set of them. The view receives the groups, plus
 * a start call, per-file progress calls and a completion call for each operation.
 */
package com.alsato.boost.whatsappcleaner.ui.contract;

import android.content.Context;

import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.model.RecycledFileGroup;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface FileRecycleBinContract {
    interface View2 extends MvpView {

        /**
         * The presenter uses this context to build its loader and the restore and delete tasks.
         */
        Context getContext();

        void showRecycledFiles(List<RecycledFileGroup> recycledFileGroups);

        void showRestoreStart(int totalSize);

        void showRestoreProgress(String name, int size);

        void onRestoreComplete();

        void showDeleteStart(int totalSize);

        void showDeleteProgress(String name, int size);

        void onDeleteComplete();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {

        void refresh();

        void restoreFiles(Set<RecycledFile> recycledFileSet);

        void deleteFiles(Set<RecycledFile> recycledFileSet);
    }
}
