package com.welvelix.common.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Whether an activity of the app is in front. ActivityLifecycleDispatcher sets the flags; a pause
 * that no resume follows within a second means the app went to the background.
 */
public final class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public boolean paused = true;
    public boolean resumed = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Posted on each pause and removed by the next resume; when it runs, no activity came to the
     * front after the paused one, so the app is in the background.
     */
    public static final class BackgroundCheck implements Runnable {
        private final ActivityTracker tracker;
        public final Class<?> pausedActivity;
        public final boolean screenOff;

        public BackgroundCheck(ActivityTracker tracker, Class<?> pausedActivity, boolean screenOff) {
            this.tracker = tracker;
            this.pausedActivity = pausedActivity;
            this.screenOff = screenOff;
        }

        @Override
        public void run() {
            if (tracker.paused) {
                tracker.resumed = false;
            }
            tracker.pendingTask = null;
        }
    }
}
