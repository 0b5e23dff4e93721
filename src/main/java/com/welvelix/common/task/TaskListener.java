package com.welvelix.common.task;

/**
 * A task whose progress dialog may be restored: the host asks it whether it still runs.
 */
public interface TaskListener {
    boolean isRunning();
}
