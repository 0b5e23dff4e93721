package com.welvelix.common.ui.activity;

import com.welvelix.common.task.TaskListener;
import com.welvelix.common.task.TaskManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers progress-dialog lookups: result listeners come from a per-activity map keyed by string,
 * and a key counts as active only while TaskManager holds a live listener for it that reports it
 * is running.
 */
public abstract class ProgressActivity extends BaseTabActivity implements ProgressDialogFragment.ProgressHost {

    private Map<String, ProgressDialogFragment.ListenerKeyProvider> progressDialogs = new HashMap<>();

    @Override
    public final ProgressDialogFragment.ListenerKeyProvider getResultListener(String key) {
        return progressDialogs.get(key);
    }

    @Override
    public final boolean hasListener(String key) {
        // A missing key and a cleared weak reference both count as not running.
        WeakReference<TaskListener> reference = TaskManager.getInstance().listeners.get(key);
        if (reference != null && reference.get() != null) {
            return reference.get().isRunning();
        }
        return false;
    }
}
