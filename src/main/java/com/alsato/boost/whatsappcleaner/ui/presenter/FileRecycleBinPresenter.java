package com.alsato.boost.whatsappcleaner.ui.presenter;

import com.alsato.boost.common.Signal;
import com.alsato.boost.whatsappcleaner.business.RecycleBinManager;
import com.alsato.boost.whatsappcleaner.tasks.DeleteRecycledRecordsTask;
import com.alsato.boost.whatsappcleaner.tasks.RecycledFileRestoreTask;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.ui.contract.FileRecycleBinContract;
import com.alsato.boost.whatsappcleaner.ui.contract.FileRecycleBinContract.View2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.AsyncTaskExecutor;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

/**
 * At most one restore task and one delete task are tracked. Starting a new one cancels the
 * previous one and drops that task's listener.
 */
public class FileRecycleBinPresenter extends BasePresenter<FileRecycleBinContract.View2> implements FileRecycleBinContract.Presenter {
    static final ThinkLog logger = ThinkLog.getLogger(FileRecycleBinPresenter.class);
    RecycleBinManager recycledFileLoader;
    private c.b.i.a_2<Object> refreshSubject = c.b.i.a_2.b();
    private c.b.b.b_2 loadSubscription;

    private DeleteRecycledRecordsTask deleteTask;
    private final DeleteRecycledRecordsTask.DeleteRecycledRecordsListener deleteTaskCallback = new DeleteRecycledRecordsTask.DeleteRecycledRecordsListener() {
        @Override
        public void onStart() {
            // Tasks can finish after the view detaches, so every callback reads view once and
            // returns if it is gone.
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.onDeleteComplete();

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

            // Reload so the restored files leave the list.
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
    public void attachView(View2 attachedView) {
        recycledFileLoader = new RecycleBinManager(attachedView.getContext());

        // Each refresh signal reloads the recycled file groups and shows them on the view
        loadSubscription = refreshSubject
                .a(c.b.h.a_2.c())
                .a(new c.b.d.e_2() {
                    @Override
                    public Object a(Object signal) throws Exception {
                        return recycledFileLoader.getRecycledFileGroups();
                    }
                })
                .a(c.b.a.b.a_2.a())
                .a(new c.b.d.d_2() {
                    @Override
                    public void a(Object result) throws Exception {
                        // Values in this chain are untyped, so the loaded groups are cast back to
                        // a List here.
                        List recycledFileGroups = (List) result;
                        // The load can finish after detach; the result is then dropped.
                        View2 view2 = view;
                        if (view2 != null) {
                            view2.showRecycledFiles(recycledFileGroups);
                        }
                    }
                }, new c.b.d.d_2() {
                    @Override
                    public void a(Object error) throws Exception {
                        Throwable throwable = (Throwable) error;
                        // Load errors are only logged and the view is not told.
                        logger.error(throwable);
                    }
                });
    }

    @Override
    public void onViewDetached() {
        // Cancel the tasks and clear their listeners so no late callback reaches a detached view.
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

        if (loadSubscription != null && !loadSubscription.b()) {
            loadSubscription.a();
            loadSubscription = null;
        }
    }

    @Override
    public void refresh() {
        refreshSubject.a_(Signal.INSTANCE);
    }

    @Override
    public void restoreFiles(Set<RecycledFile> recycledFileSet) {
        // Cancel any restore still running and unhook its listener so its late callbacks are
        // ignored. The field is reassigned below only when a view exists.
        if (restoreTask != null) {
            restoreTask.cancel(true);
            restoreTask.listener = null;
        }

        View2 view2 = view;
        // There is no context without a view, so nothing starts.
        if (view2 == null) {
            return;
        }

        restoreTask = new RecycledFileRestoreTask(view2.getContext(), recycledFileSet);
        // The listener is set before execute so no early callback is missed.
        restoreTask.listener = restoreTaskCallback;
        AsyncTaskExecutor.execute(restoreTask, new Void[0]);
    }

    @Override
    public void deleteFiles(Set<RecycledFile> recycledFileSet) {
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
        AsyncTaskExecutor.execute(deleteTask, new Void[0]);
    }
}
