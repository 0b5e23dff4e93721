/*
 * Switches a progress dialog into its result view when run, normally on the UI thread after
 * onCreateView, since it touches views.
 */
package com.welvelix.common.ui.dialog;

import com.welvelix.common.ui.ResultStatus;

public final class ResultRunnable
        implements Runnable {
    final ProgressDialogFragment fragment;
    final String message;
    final ResultStatus status;
    final Runnable callback;

    public ResultRunnable(ProgressDialogFragment dialogFragment, String resultMsg, ResultStatus resultStatus) {
        fragment = dialogFragment;
        message = resultMsg;
        status = resultStatus;
        callback = null;
    }

    @Override
    public final void run() {
        fragment.isResultView = true;
        fragment.parameter.message = message;
        fragment.status = status;
        // The fields are set first because showResult reads the message and status; isResultView
        // also lets a recreated dialog show the result again.
        fragment.showResult();

        if (callback != null) {
            callback.run();
        }
    }
}
