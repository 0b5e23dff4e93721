/*
 * Drives the junk message screen by running two background tasks. One groups a given list of junk
 * files for display. The other is built from the groups and a selected set of files, and reports
 * back the groups once it finishes. Listener objects forward task events to the view while one is
 * attached, and detaching clears the listeners, cancels both tasks and drops them.
 */
package com.alsato.boost.whatsappcleaner.ui.presenter;

import com.alsato.boost.whatsappcleaner.tasks.GroupJunkFilesTask;
import com.alsato.boost.whatsappcleaner.tasks.MoveToRecycleBinTask;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerJunkMessageContract;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerJunkMessageContract.View2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

public class WhatsAppCleanerJunkMessagePresenter extends BasePresenter<WhatsAppCleanerJunkMessageContract.View2> implements WhatsAppCleanerJunkMessageContract.Presenter {
    private static final ThinkLog logger = ThinkLog.getLogger(WhatsAppCleanerJunkMessagePresenter.class);

    /**
     * Strings reported through onGroupKey are passed to the view's showError, and onGroupsReady
     * delivers the groups to display.
     */
    private final GroupJunkFilesTask.GroupJunkFilesListener scanCallback = new GroupJunkFilesTask.GroupJunkFilesListener() {
        @Override
        public void onGroupKey(String groupKey) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showError(groupKey);
        }

        @Override
        public void onGroupsReady(List<JunkGroup> junkGroups) {
            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showJunkGroups(junkGroups);
        }
    };

    /**
     * Start and progress events are only logged. Only onComplete reaches the view, carrying the
     * group list reported by the task.
     */
    private final MoveToRecycleBinTask.MoveToRecycleBinListener cleanCallback = new MoveToRecycleBinTask.MoveToRecycleBinListener() {
        @Override
        public void onStart() {
            logger.detail("==> onCleanStart");
        }

        @Override
        public void onProgress(int totalFileCount, int finishedFileCount) {
            logger.detail("==> onCleanProgressUpdated: total, " + totalFileCount + ", processed: " + finishedFileCount);
        }

        @Override
        public void onComplete(List<JunkGroup> recycledJunkGroupList) {
            // This is logged before the view check, so the group count is recorded even when no
            // view is attached.
            logger.detail("==> onCleanComplete, group size: " + recycledJunkGroupList.size());

            View2 view2 = view;
            if (view2 == null) {
                return;
            }

            view2.showCleanComplete(recycledJunkGroupList);
        }
    };

    private MoveToRecycleBinTask cleanTask;
    private GroupJunkFilesTask scanTask;


    @Override
    public void onViewDetached() {
        // Each listener is unhooked before cancellation is requested, and the field is then
        // cleared.
        if (cleanTask != null) {
            cleanTask.listener = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }

        if (scanTask != null) {
            scanTask.listener = null;
            scanTask.cancel(true);
            scanTask = null;
        }

    }


    @Override
    public void loadJunk(List<JunkFile> junkFileList) {
        View2 view2 = view;
        if (view2 == null) {
            return;
        }

        // scanTask keeps the latest grouping task so that onViewDetached can cancel it.
        scanTask = new GroupJunkFilesTask(view2.getContext(), junkFileList);
        scanTask.listener = scanCallback;
        TaskRunner.execute(scanTask, new Void[0]);
    }


    @Override
    public void cleanJunk(List<JunkGroup> junkGroupList, Set<JunkFile> junkFileSet) {
        View2 view2 = view;
        if (view2 == null) {
            return;
        }
        // The groups and the selected set go to the task together, and the resulting groups come
        // back through cleanCallback.
        cleanTask = new MoveToRecycleBinTask(view2.getContext(), junkGroupList, junkFileSet);
        cleanTask.listener = cleanCallback;
        TaskRunner.execute(cleanTask, new Void[0]);
    }
}
