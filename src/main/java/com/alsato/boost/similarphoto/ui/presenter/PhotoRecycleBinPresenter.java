package com.alsato.boost.similarphoto.ui.presenter;

import com.alsato.boost.common.Signal;
import com.alsato.boost.similarphoto.analysis.RecycledPhotoManager;
import com.alsato.boost.similarphoto.recyclebin.task.DeleteRecycleBinRecordsTask;
import com.alsato.boost.similarphoto.recyclebin.task.RestoreFilesTask;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.ui.view.RecycleBinContract.RecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.view.RecycleBinContract.RecycleBinView;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

/**
 * Loads, deletes and restores recycled photos. Each task result ends with a reload of the groups,
 * so the list matches the bin.
 */
public class PhotoRecycleBinPresenter extends BasePresenter<RecycleBinView> implements RecycleBinPresenter{

    static final ThinkLog logger = ThinkLog.getLogger(PhotoRecycleBinPresenter.class);
    private c.b.i.a_2<Object> subject = c.b.i.a_2.b();

    private DeleteRecycleBinRecordsTask deleteTask;
    private RestoreFilesTask restoreTask;
    private c.b.b.b_2 disposable;

    RecycledPhotoManager recycleBinLoader;

    /**
     * Every callback drops its result when no view is attached, because the task can outlive the
     * screen.
     */
    private final DeleteRecycleBinRecordsTask.DeleteListener deleteCallback = new DeleteRecycleBinRecordsTask.DeleteListener() {
        @Override
        public final void onStarted() {
            // The task's onStarted callback ends a delete here. The view is told it finished, and
            // the groups are reloaded.
            RecycleBinView cleanView = view;
            if (null == cleanView){
                return;
            }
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
            cleanView.onDeleteItem(restoreName,restProgress);
        }
    };

    private final RestoreFilesTask.RestoreFilesListener restoreCallback = new RestoreFilesTask.RestoreFilesListener() {
        @Override
        public final void onStarted() {
            // The restore mirrors the delete. The view is told it finished, and the groups are
            // reloaded so restored photos leave the list.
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
    public final void attachView(RecycleBinView recycleBinView){
        // This must run before any load() call, because the pipeline below reads recycleBinLoader
        // each time it fires.
        recycleBinLoader = new RecycledPhotoManager(recycleBinView.getContext());

        // Load the recycled photo groups in the background and show them on the main thread
        disposable = subject.a(c.b.h.a_2.c())
                .a(new c.b.d.e_2() {
                    @Override
                    public Object a(Object requireUpdate) throws Exception {
                        // The emitted value is ignored; every load() re-reads all groups.
                        return recycleBinLoader.getRecycledPhotoGroups();
                    }
                })
                .a(c.b.a.b.a_2.a())
                .a(new c.b.d.d_2() {
                    @Override
                    public void a(Object o) throws Exception {
                        List<RecycledPhotoGroup> photoGroups = (List<RecycledPhotoGroup>)o;
                        RecycleBinView view = PhotoRecycleBinPresenter.this.view;
                        if (null != view){
                            view.showPhotoGroups(photoGroups);
                        }
                    }
                }, new c.b.d.d_2() {
                    @Override
                    public void a(Object o) throws Exception {
                        Throwable throwable = (Throwable)o;
                        logger.error(throwable);
                    }
                });
    }

    @Override
    public final void onViewDetached(){
        // Each listener is cleared as well as its task cancelled, so a task that still finishes
        // cannot reach the detached view.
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


        if (disposable != null && !disposable.b()){
            disposable.a();
            disposable = null;
        }
    }

    @Override
    public final void load(){
        // The singleton only serves as a trigger value for the pipeline built in attachView.
        subject.a_(Signal.INSTANCE);
    }

    @Override
    public final void deletePhotos(Set<RecycledPhoto> recycledPhotos) {
        // A delete still in progress is cancelled and detached even when no view is attached, so
        // only the newest delete reports.
        if (deleteTask != null){
            deleteTask.cancel(true);
            deleteTask.listener = null;
        }


        RecycleBinView cleanView = view;
        if (null == cleanView){
            return;
        }
        deleteTask = new DeleteRecycleBinRecordsTask(cleanView.getContext(),recycledPhotos);
        deleteTask.listener = deleteCallback;
        AsyncTaskUtils.execute(deleteTask, new Void[0]);
    }

    @Override
    public final void restorePhotos(Set<RecycledPhoto> recycledPhotos) {
        // A restore still in progress is cancelled even without a view, so only the newest restore
        // reports.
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
        AsyncTaskUtils.execute(restoreTask, new Void[0]);
    }
}
