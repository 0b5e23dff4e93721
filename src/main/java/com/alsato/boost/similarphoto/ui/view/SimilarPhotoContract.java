/*
 * Declares the two interfaces that link the similar photo screen and its presenter. The view
 * receives scan progress, partial and final groups, clean results and the permission outcome, and
 * the presenter takes permission, scan and clean requests.
 */
package com.alsato.boost.similarphoto.ui.view;

import android.content.Context;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface SimilarPhotoContract {

    interface SimilarPhotoView extends MvpView {

        Context getContext();

        void showScannedPhotos(List<PhotoGroup> groups, long size);

        void showPhotoGroups(List<PhotoGroup> groups);

        void showCleanResult(List<PhotoGroup> newPhotoGroups, long cleanedSize, int cleanedCount);

        void showEmptyState();

        void onScanStarted();

        void onScanFinished();

        /**
         * Receives the two integers from the scan task's progress callback unchanged.
         */
        void showScanProgress(int arg1,int arg2);

        void onCleanItem(String clanName, int restProgress);

        void onCleanProgress(int progress);


        /**
         * True only when the permission helper reports every requested storage permission as
         * granted.
         */
        void showPermissionResult(boolean granted);


    }

    interface SimilarPhotoPresenter extends Presenter{

        void scanPhotos();

        void cleanPhotos(Set<SimilarPhoto> photo);

        void checkPermissionAndScan();
    }

}
