package com.welvelix.common.task;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Running tasks by id. Tasks are held weakly, so an entry alone keeps no task alive.
 */
public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    public final Map<String, WeakReference<TaskListener>> listeners = new ConcurrentHashMap<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }
}
