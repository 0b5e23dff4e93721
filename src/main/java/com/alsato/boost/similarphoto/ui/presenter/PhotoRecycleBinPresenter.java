/*
 * Backs the recycle bin screen. Load requests flow through a PublishSubject: once the view is
 * attached, it fetches recycled photo groups on an IO thread and hands them to the view on the
 * main thread. Delete and restore each run as a background task started through TaskRunner. Each
 * task's listener relays progress and per-item names to the view, and triggers a reload when the
 * task reports onStarted. Only one task of each kind is kept, since a new request cancels the
 * previous one. Detaching cancels both tasks and ends the load subscription, so load has an effect
 * only between attach and detach.
 */
package com.alsato.boost.similarphoto.ui.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import com.alsato.boost.common.Signal;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.recyclebin.task.DeleteRecycleBinRecordsTask;
import com.alsato.boost.similarphoto.recyclebin.task.RestoreFilesTask;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.ui.view.RecycleBinContract.RecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.view.RecycleBinContract.RecycleBinView;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class PhotoRecycleBinPresenter extends BasePresenter<RecycleBinView> implements RecycleBinPresenter{

    static final ThinkLog logger = ThinkLog.getLogger(PhotoRecycleBinPresenter.class);
    /**
     * Carries load requests. As a PublishSubject it holds no value, so requests made while nothing
     * is subscribed (before attach or after detach) are dropped.
     */
    private PublishSubject<Object> subject = PublishSubject.create();

    private DeleteRecycleBinRecordsTask deleteTask;
    private RestoreFilesTask restoreTask;
    private Disposable disposable;

    /**
     * Recreated on every attach from the view's context, replacing any previous instance; it is
     * used only on the IO thread inside the load chain.
     */
    RecycledPhotoManager recycleBinLoader;

    /**
     * Each callback copies view into a local once, so the null check and the call use the same
     * reference; it does nothing once the view is gone.
     */
    private final DeleteRecycleBinRecordsTask.DeleteListener deleteCallback = new DeleteRecycleBinRecordsTask.DeleteListener() {
        @Override
        public final void onStarted() {
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            // The view hears onDeleteFinished when the task reports onStarted, and then the group
            // list is refetched so it matches the recycle bin.
            cleanView.onDeleteFinished();
            load();
        }

        @Override
        public final void onProgress(int progress){
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onDeleteProgress(progress);
        }

        @Override
        public final void onFinished(String restoreName,int restProgress){
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            // Per-item report: the name and progress value passed by the task go straight to the
            // view.
            cleanView.onDeleteItem(restoreName,restProgress);
        }
    };

    /**
     * Mirrors the delete listener, routing to the view's restore methods and also reloading the
     * list in onStarted.
     */
    private final RestoreFilesTask.RestoreFilesListener restoreCallback = new RestoreFilesTask.RestoreFilesListener() {
        @Override
        public final void onStarted() {
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onRestoreFinished();
            load();
        }

        @Override
        public final void onProgress(int progress){
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onRestoreProgress(progress);
        }

        @Override
        public final void onFinished(String restoreName,int restProgress){
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
            cleanView.onRestoreItem(restoreName,restProgress);
        }
    };

    @Override
    protected final void onViewAttached(RecycleBinView recycleBinView){
        recycleBinLoader = new RecycledPhotoManager(recycleBinView.getContext());

        // Load the recycled photo groups in the background and show them on the main thread
        disposable = subject.observeOn(Schedulers.io())
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object requireUpdate) throws Exception {
                        try {
                            return recycleBinLoader.getRecycledPhotoGroups();
                        } catch (Exception e) {
                            // Passed on as a value so the chain keeps serving later loads.
                            return e;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Loader exceptions arrive here as values and are only logged, so the view
                        // keeps whatever it showed before.
                        if (o instanceof Throwable) {
                            logger.error((Throwable) o);
                            return;
                        }
                        // Unchecked cast: anything that is not a Throwable is taken to be the list
                        // returned by getRecycledPhotoGroups.
                        List<RecycledPhotoGroup> photoGroups = (List<RecycledPhotoGroup>)o;
                        RecycleBinView view = PhotoRecycleBinPresenter.this.view;
                        if (null != view){
                            view.showPhotoGroups(photoGroups);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Logs an error that terminates the chain, for example one thrown by the
                    // consumer above; after that the subject has no subscriber until the next
                    // attach.
                    @Override
                    public void accept(Throwable o) throws Exception {
                        Throwable throwable = (Throwable)o;
                        logger.error(throwable);
                    }
                });
    }

    @Override
    public final void onViewDetached(){
        // The listener is nulled after cancel so that late callbacks of the cancelled task never
        // reach this presenter. The field is cleared so a repeated detach skips it.
        if (deleteTask != null){
            deleteTask.cancel(true);
            deleteTask.listener = null;
            deleteTask = null;
        }
        if (restoreTask != null){
            restoreTask.cancel(true);
            restoreTask.listener = null;
            restoreTask = null;
        }


        // Ends the load subscription; load calls made afterwards are dropped by the subject.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public final void load(){
        // Only a trigger: the map step ignores the emitted value and refetches the full group list
        // every time.
        subject.onNext(Signal.INSTANCE);
    }

    @Override
    public final void deletePhotos(Set<RecycledPhoto> recycledPhotos) {
        // A running delete is cancelled and loses its listener before a new one starts, so only
        // the newest delete task reports to the view.
        if (deleteTask != null){
            deleteTask.cancel(true);
            deleteTask.listener = null;
        }


        // With no view there is no context, so nothing new starts; the cancelled task stays in
        // deleteTask until the next request or detach.
        RecycleBinView cleanView = view;
        if (null == cleanView){
            return;
        }
        deleteTask = new DeleteRecycleBinRecordsTask(cleanView.getContext(),recycledPhotos);
        deleteTask.listener = deleteCallback;
        // Runs the task with an empty argument array; progress and per-item results come back
        // through deleteCallback.
        TaskRunner.execute(deleteTask, new Void[0]);
    }

    @Override
    public final void restorePhotos(Set<RecycledPhoto> recycledPhotos) {
        // Same replace-and-cancel rule as deletePhotos, applied to the restore task.
        if (restoreTask != null){
            restoreTask.cancel(true);
            restoreTask.listener = null;
        }

        RecycleBinView recycleBinView = view;
        if (null == recycleBinView){
            return;
        }
        restoreTask = new RestoreFilesTask(recycleBinView.getContext(),recycledPhotos);
        restoreTask.listener = restoreCallback;
        TaskRunner.execute(restoreTask, new Void[0]);
    }
}
