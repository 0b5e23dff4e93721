/*
 * Declares the two interfaces that link the recycle bin screen and its presenter. The view
 * receives groups, progress values and per-item names, and the presenter takes load, delete and
 * restore requests.
 */
package com.alsato.boost.similarphoto.ui.view;

import android.content.Context;

import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface RecycleBinContract {

    interface RecycleBinView extends MvpView {

        Context getContext();

        void showPhotoGroups(List<RecycledPhotoGroup> groups);

        void onRestoreFinished();

        void onDeleteFinished();

        void onDeleteProgress(int position);

        void onRestoreProgress(int i);

        /**
         * Receives the item name and progress value that the restore task passes to its onFinished
         * callback.
         */
        void onRestoreItem(String restoredName, int progress);

        void onDeleteItem(String deleteName, int progress);
    }

    interface RecycleBinPresenter extends Presenter {

        void load();

        void deletePhotos(Set<RecycledPhoto> recycledPhotoSet);

        void restorePhotos(Set<RecycledPhoto> recycledPhotoSet);
    }

}
