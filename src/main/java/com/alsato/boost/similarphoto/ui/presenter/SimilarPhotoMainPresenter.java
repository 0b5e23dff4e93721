/*
 * Drives the similar photo screen. It checks or requests storage permission, runs a scan task that
 * reports progress and partial groups, and runs a clean task that moves chosen photos to the
 * recycle bin. Partial scan results pass through a PublishSubject throttled to 300 ms and reach
 * the view on the main thread. Final scan and clean results go to the view directly from the task
 * listeners. The last full group list is kept in photoGroups and handed to the clean task, so
 * cleanPhotos depends on an earlier finished scan or clean. Attach registers the permission helper
 * and the throttled subscription; detach undoes both and cancels running tasks.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import android.Manifest;


import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.recyclebin.task.MoveToRecycleBinTask;
import com.alsato.boost.similarphoto.recyclebin.task.RestoreFilesAsyncTask;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.ui.view.SimilarPhotoContract.SimilarPhotoPresenter;
import com.alsato.boost.similarphoto.ui.view.SimilarPhotoContract.SimilarPhotoView;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SimilarPhotoMainPresenter extends BasePresenter<SimilarPhotoView> implements SimilarPhotoPresenter {

    private static final ThinkLog logger = ThinkLog.getLogger(SimilarPhotoMainPresenter.class);

    /**
     * Read and write storage are checked and requested together, and their outcome reaches the
     * view as one all-granted flag.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Carries partial scan results and the empty-state signal from the scan task to the throttled
     * subscription made in onViewAttached; emissions made with no subscriber are dropped.
     */
    private PublishSubject<LoadResult> subject = PublishSubject.create();

    private RestoreFilesAsyncTask scanTask;
    private MoveToRecycleBinTask cleanTask;
    private Disposable disposable;

    private RuntimePermissionHelper permissionHelper;
    /**
     * Latest complete group list, set by a finished clean or by a finished scan while a view is
     * attached. It stays null until then and is passed as is to the clean task.
     */
    private List<PhotoGroup> photoGroups;

    /**
     * Forwards only the overall outcome; the granted and denied lists are not used.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionCallback = new RuntimePermissionHelper.PermissionResultListener() {
        @Override
        public final void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean isAllGranted) {
            SimilarPhotoView cleanView = view;
            if (null == cleanView) {
                return;
            }
            cleanView.showPermissionResult(isAllGranted);
        }
    };

    private final MoveToRecycleBinTask.MoveListener cleanCallback = new MoveToRecycleBinTask.MoveListener() {
        @Override
        public final void onStarted(String clanName,int restProgress) {
            SimilarPhotoView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onCleanItem(clanName,restProgress);
        }

        @Override
        public final void onProgress(int progress){
            SimilarPhotoView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onCleanProgress(progress);
        }

        @Override
        public final void onFinished(List<PhotoGroup> newPhotoGroups, long cleanedSize, int cleanedCount, int failedCount) {
            // Stored before the view check, so the list stays current for the next clean even when
            // the view is gone.
            photoGroups = newPhotoGroups;

            SimilarPhotoView cleanView = view;
            if (cleanView == null) {
                return;
            }
            cleanView.showCleanResult(newPhotoGroups, cleanedSize, cleanedCount);

            // A partial failure is only logged; the view receives the size and count of what
            // succeeded.
            if (failedCount > 0) {
                logger.debug("Fail to clean similar photos, successCount: " + cleanedCount + ", failedCount: " + failedCount);
            } else {
                logger.detail("Success to clean similar photos, successCount: " + String.valueOf(cleanedCount));
            }
        }
    };

    private final RestoreFilesAsyncTask.RestoreListener scanCallback = new RestoreFilesAsyncTask.RestoreListener() {
        @Override
        public final void onStarted() {
            SimilarPhotoView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onScanStarted();
        }

        @Override
        public final void onPrepared() {
            SimilarPhotoView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onScanFinished();
        }

        @Override
        public final void onProgress(int arg1, int arg2) {
            SimilarPhotoView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.showScanProgress(arg1 , arg2);
        }

        @Override
        public final void onRestored(List<PhotoGroup> restrictResults){
            // Partial results are not shown directly; they go through the subject, where only the
            // last one in each 300 ms window reaches the view.
            LoadResult loadResult = new LoadResult();
            loadResult.empty = false;
            loadResult.photoGroups = restrictResults;
            subject.onNext(loadResult);
        }

        @Override
        public final void onCompleted() {
            // Queues the empty state through the same throttle. If it follows an onRestored call
            // within one window, the empty state replaces that partial list.
            LoadResult loadResult = new LoadResult();
            loadResult.empty = true;
            subject.onNext(loadResult);
        }

        @Override
        public final void onFinished(List<PhotoGroup> restrictResults, long allFileLength) {
            SimilarPhotoView cleanView = view;
            if (cleanView == null){
                return;
            }

            // Kept only while a view is attached, since the method returns before this line
            // otherwise.
            photoGroups = restrictResults;
            cleanView.showScannedPhotos(restrictResults,allFileLength);
        }
    };

    @Override
    protected final void onViewAttached(SimilarPhotoView recycleView){
        // Created with the view's context and a string resource, then registered. onViewDetached
        // unregisters it without a null check, so detach expects an earlier attach.
        permissionHelper = new RuntimePermissionHelper(recycleView.getContext(), R.string.a4p);
        permissionHelper.register();

        PublishSubject<LoadResult> loadSubject = subject;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        // throttleLast emits only the newest item at the end of each 300 ms period on the
        // computation scheduler. For example, onRestored calls at 10, 120 and 250 ms yield one
        // update near 300 ms that shows the third list.
        disposable = loadSubject.throttleLast(300, unit, scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The subject only carries LoadResult, so the cast holds; the empty flag
                        // chooses between the empty state and the group list.
                        LoadResult loadResult = (LoadResult)o;
                        SimilarPhotoView view = SimilarPhotoMainPresenter.this.view;
                        if (view != null) {
                            if (loadResult.empty){
                                view.showEmptyState();
                            } else{
                                view.showPhotoGroups(loadResult.photoGroups);
                            }
                        }
                    }
                });
    }

    @Override
    public final void onViewDetached(){
        permissionHelper.unregister();

        // Listeners are detached before cancelling so nothing from these tasks reaches the
        // presenter afterwards, and the fields are cleared so a repeated detach skips them.
        if (this.scanTask != null) {
            this.scanTask.listener = null;
            this.scanTask.cancel(true);
            this.scanTask = null;
        }
        if (this.cleanTask != null) {
            this.cleanTask.listener = null;
            this.cleanTask.cancel(true);
            this.cleanTask = null;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    @Override
    public final void checkPermissionAndScan() {
        SimilarPhotoView cleanView = view;
        if (null == cleanView){
            return;
        }

        // If permission is already granted, the view is told directly; otherwise the answer
        // arrives later through permissionCallback. No scan starts here.
        if (this.permissionHelper.checkPermissions(storagePermissions)){
            cleanView.showPermissionResult(true);
        } else{
            this.permissionHelper.requestPermissions(storagePermissions, permissionCallback);
        }
    }


    @Override
    public final void scanPhotos() {
        SimilarPhotoView similarPhotoView = view;
        if (null == similarPhotoView) {
            return;
        }
        // A new scan task is built on each call and run through TaskRunner; its callbacks check
        // view because they may arrive after the view is gone.
        scanTask = new RestoreFilesAsyncTask(similarPhotoView.getContext());
        scanTask.listener = scanCallback;
        TaskRunner.execute(scanTask, new Void[0]);
    }

    @Override
    public final void cleanPhotos(Set<SimilarPhoto> similarPhotos) {
        SimilarPhotoView similarPhotoView = view;
        if (null == similarPhotoView) {
            return;
        }

        // The task receives the last full group list from a scan or clean together with the
        // selected photos.
        cleanTask = new MoveToRecycleBinTask(similarPhotoView.getContext(), photoGroups, similarPhotos);
        cleanTask.listener = cleanCallback;
        TaskRunner.execute(cleanTask, new Void[0]);
    }

    /**
     * Message for the subject: when empty is true, photoGroups is left unset and the view shows
     * its empty state.
     */
    final class LoadResult {

        boolean empty = false;
        List<PhotoGroup> photoGroups;
    }
}
