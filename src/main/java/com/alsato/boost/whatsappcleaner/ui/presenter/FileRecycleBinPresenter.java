/*
 * Drives the recycle bin screen: attaching a view creates a loader and an Rx pipeline in which
 * each refresh signal loads recycled file groups on an IO thread and hands them to the view on the
 * main thread. Restore and delete each run as a background task whose listener forwards events to
 * the view and requests a refresh from one of those events. Each listener callback reads the view
 * into a local and returns if it is null. Detaching cancels both tasks, clears their listeners and
 * disposes the pipeline.
 */
package com.alsato.boost.whatsappcleaner.ui.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import com.alsato.boost.common.Signal;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.tasks.DeleteRecycledRecordsTask;
import com.alsato.boost.whatsappcleaner.tasks.RecycledFileRestoreTask;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.ui.contract.FileRecycleBinContract;
import com.alsato.boost.whatsappcleaner.ui.contract.FileRecycleBinContract.View2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class FileRecycleBinPresenter extends BasePresenter<FileRecycleBinContract.View2> implements FileRecycleBinContract.Presenter {
    static final ThinkLog logger = ThinkLog.getLogger(FileRecycleBinPresenter.class);
    /**
     * Created in onViewAttached, so it only exists once a view has been attached.
     */
    RecycleBinManager recycledFileLoader;
    /**
     * A PublishSubject delivers only signals sent after subscription, so refresh calls made while
     * no pipeline is subscribed are dropped rather than replayed on the next attach.
     */
    private PublishSubject<Object> refreshSubject = PublishSubject.create();
    private Disposable loadSubscription;

    private DeleteRecycledRecordsTask deleteTask;
    /**
     * The delete task's onStart makes the view show completion and then requests a reload.
     * onProgress passes its total to showDeleteStart. onFileProcessed passes each file name and
     * size to showDeleteProgress.
     */
    private final DeleteRecycledRecordsTask.DeleteRecycledRecordsListener deleteTaskCallback = new DeleteRecycledRecordsTask.DeleteRecycledRecordsListener() {
        @Override
        public void onStart() {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.onDeleteComplete();

            // Requests a reload so the list reflects the task's changes, through the pipeline
            // built in onViewAttached.
            refresh();
        }

        @Override
        public void onProgress(int totalSize) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showDeleteStart(totalSize);
        }

        @Override
        public void onFileProcessed(String fileName, int totalSize) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showDeleteProgress(fileName, totalSize);
        }
    };

    private RecycledFileRestoreTask restoreTask;
    /**
     * The restore task's onProgressChanged value goes to showRestoreStart, and each
     * onRestoreStarted goes to showRestoreProgress. onRestoreFinished tells the view the restore
     * is complete and then requests a reload.
     */
    private final RecycledFileRestoreTask.RestoreListener restoreTaskCallback = new RecycledFileRestoreTask.RestoreListener() {
        @Override
        public void onRestoreStarted(String fileName, int totalSize) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showRestoreProgress(fileName, totalSize);
        }

        @Override
        public void onRestoreFinished() {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.onRestoreComplete();

            refresh();
        }

        @Override
        public void onProgressChanged(int currentSize) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showRestoreStart(currentSize);
        }
    };

    @Override
    protected void onViewAttached(View2 attachedView) {
        // A new loader is built on every attach from the attaching view's context.
        recycledFileLoader = new RecycleBinManager(attachedView.getContext());

        // Each refresh signal reloads the recycled file groups and shows them on the view
        loadSubscription = refreshSubject
                .observeOn(Schedulers.io())
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object signal) throws Exception {
                        try {
                            return recycledFileLoader.getRecycledFileGroups();
                        } catch (Exception e) {
                            // Passed on as a value so the chain keeps serving later refreshes.
                            return e;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Loader exceptions arrive here as values from map. They are logged, and
                        // the view is not updated for this signal.
                        if (result instanceof Throwable) {
                            logger.error((Throwable) result);
                            return;
                        }
                        // Any non-Throwable result is the loader's return value, which is passed
                        // to the view as a raw List.
                        List recycledFileGroups = (List) result;
                        View2 view2 = view;
                        // The view is read again on the main thread and skipped if it is null by
                        // the time the load finishes.
                        if (view2 != null) {
                            view2.showRecycledFiles(recycledFileGroups);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        Throwable throwable = (Throwable) error;
                        logger.error(throwable);
                    }
                });
    }

    @Override
    public void onViewDetached() {
        // Each task is cancelled, its listener detached and the field dropped, so nothing is left
        // pointing at this presenter's callbacks.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.listener = null;
            deleteTask = null;
        }

        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.listener = null;
            restoreTask = null;
        }

        // Disposing stops the refresh pipeline. onViewAttached builds a fresh one on the next
        // attach.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    @Override
    public void refresh() {
        // Emits on the caller's thread; the load itself moves to an IO thread through observeOn.
        refreshSubject.onNext(Signal.INSTANCE);
    }

    @Override
    public void restoreFiles(Set<RecycledFile> recycledFileSet) {
        // Any earlier restore task is cancelled and unwired from restoreTaskCallback first. This
        // happens even when no view is attached.
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.listener = null;
        }

        View2 view2 = view;
        // Without a view there is no context for the task, so nothing starts and restoreTask still
        // refers to the cancelled task.
        if (view2 == null) {
            return;
        }

        restoreTask = new RecycledFileRestoreTask(view2.getContext(), recycledFileSet);
        restoreTask.listener = restoreTaskCallback;
        // Runs through TaskRunner with no arguments; its events arrive through
        // restoreTaskCallback.
        TaskRunner.execute(restoreTask, new Void[0]);
    }

    @Override
    public void deleteFiles(Set<RecycledFile> recycledFileSet) {
        // Follows the same replacement rule as restoreFiles: the previous delete task is cancelled
        // and its listener cleared before a new one is built.
        if(deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask.listener = null;
        }

        View2 view2 = view;
        if(view2 == null) {
            return;
        }

        deleteTask = new DeleteRecycledRecordsTask(view2.getContext(), recycledFileSet);
        deleteTask.listener = deleteTaskCallback;
        // Runs with no arguments; progress and completion come back through deleteTaskCallback.
        TaskRunner.execute(deleteTask, new Void[0]);
    }
}
