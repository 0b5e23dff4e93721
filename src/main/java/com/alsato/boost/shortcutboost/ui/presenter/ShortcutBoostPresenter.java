/*
 * Runs the one-tap boost for an attached view: startBoost asks PhoneBoostManager's storage whether
 * a boost is needed, then either shows the already-optimized state or starts a ShortcutBoostTask.
 * That task's listener passes the start and result back to the view. The running task is kept in
 * cleanTask until onViewDetached detaches its listener and cancels it. A finished boost stores the
 * current time as the last boost time before the view receives the numbers.
 */
package com.alsato.boost.shortcutboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostPreferences;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.shortcutboost.task.ShortcutBoostTask;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

public class ShortcutBoostPresenter extends BasePresenter<ShortcutBoostContract.View2>
        implements ShortcutBoostContract.Presenter {

    private static final ThinkLog LOG = ThinkLog.getLogger(ShortcutBoostPresenter.class);

    /**
     * Set only by startBoost and cleared by onViewDetached; null when no task belongs to this
     * presenter.
     */
    private ShortcutBoostTask cleanTask;

    @Override
    public final void onViewDetached() {
        if (cleanTask != null) {
            // The listener is cleared before cancelling, so callbacks the task makes from this
            // point on no longer reach this presenter.
            cleanTask.listener = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public final void startBoost() {
        ShortcutBoostContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        PhoneBoostManager manager = PhoneBoostManager.getInstance(view.provideContext());
        boolean needBoost = manager.storage.isBoostNeeded();
        // When storage reports no boost is needed, no task runs and the view shows the
        // "already optimized" result straight away.
        if (!needBoost) {
            // 无需加速
            view.showAlreadyOptimized();
            return;
        }

        cleanTask = new ShortcutBoostTask(view.provideContext());
        cleanTask.listener = cleanListener;
        BaseAsyncTask.runTask(cleanTask);
    }

    private final ShortcutBoostTask.Listener cleanListener = new ShortcutBoostTask.Listener() {

        @Override
        public final void onBoostStarted() {
            LOG.d("==> onCleanStart");
            // Each callback rereads the view field and does nothing when it is null.
            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }

            view.startBoostAnimation();
        }

        @Override
        public final void onBoostResult(boolean hasKilledAnyProcess, long cleanedMemorySize, int killTaskCount) {
            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }
            BoostPreferences.setLastBoostTime(view.provideContext(), System.currentTimeMillis());
            view.setBoostResult(hasKilledAnyProcess, cleanedMemorySize, killTaskCount);
        }
    };

}
