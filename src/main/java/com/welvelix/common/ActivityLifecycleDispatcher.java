/*
 * Forwards the platform's activity lifecycle callbacks to one optional listener, and on resume and
 * pause also updates the shared ActivityTracker so it can tell when the app leaves the foreground.
 * A pause marks the tracker paused, cancels any check already queued and posts a new one a second
 * later. A resume within that second clears the paused flag and removes the queued check, so
 * moving from one activity to the next does not trigger the check. Listener calls come after the
 * tracker update, and a null listener simply skips them.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.welvelix.common.app.ActivityTracker;
import com.welvelix.common.util.AndroidUtils;

public final class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks
{
  /**
   * Set by the owner before the dispatcher is registered; while null, the callbacks only update
   * the tracker.
   */
  public ActivityLifecycleListener listener;
  /**
   * Taken from the tracker singleton, so every dispatcher shares the same paused and resumed flags
   * and the same pending task.
   */
  private ActivityTracker activityTracker;

  public ActivityLifecycleDispatcher()
  {
    this.activityTracker = ActivityTracker.getInstance();
  }

  @Override
  public final void onActivityCreated(Activity paramActivity, Bundle paramBundle)
  {
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onCreate(paramActivity, paramBundle);
  }

  @Override
  public final void onActivityStarted(Activity paramActivity)
  {
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onStart(paramActivity);
  }

  @Override
  public final void onActivityResumed(Activity paramActivity)
  {
    ActivityTracker localActivityTracker = this.activityTracker;
    localActivityTracker.paused = false;
    localActivityTracker.resumed = true;
    // Removing the task here is what stops the check posted by the previous activity's pause when
    // the next activity resumes in time.
    if (localActivityTracker.pendingTask != null)
      localActivityTracker.handler.removeCallbacks(localActivityTracker.pendingTask);
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onResume(paramActivity);
  }

  @Override
  public final void onActivityPaused(Activity paramActivity)
  {
    ActivityTracker localActivityTracker = this.activityTracker;
    localActivityTracker.paused = true;
    // At most one check is pending: the earlier one is removed before a new one replaces
    // pendingTask.
    if (localActivityTracker.pendingTask != null)
      localActivityTracker.handler.removeCallbacks(localActivityTracker.pendingTask);
    boolean bool;
    // The screen state is read now, at pause time, not when the check runs a second later; bool is
    // true when the screen is off.
    if (!AndroidUtils.isScreenOn(paramActivity))
      bool = true;
    else
      bool = false;
    Class localClass = paramActivity.getClass();
    // Example: pausing activity A at 0 ms posts a check for 1000 ms; if activity B resumes at 300
    // ms, the check is removed and never runs.
    localActivityTracker.handler.postDelayed(localActivityTracker.pendingTask = new ActivityTracker.BackgroundCheck(localActivityTracker, localClass, bool), 1000L);
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onPause(paramActivity);
  }

  @Override
  public final void onActivityStopped(Activity paramActivity)
  {
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onStop(paramActivity);
  }

  @Override
  public final void onActivityDestroyed(Activity paramActivity)
  {
    ActivityLifecycleListener localActivityLifecycleListener = this.listener;
    if (localActivityLifecycleListener != null)
      localActivityLifecycleListener.onDestroy(paramActivity);
  }

  /**
   * State saving is not forwarded, since the listener interface has no method for it.
   */
  @Override
  public final void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle)
  {
  }

  /**
   * Each method receives the activity whose lifecycle changed.
   */
  public static abstract interface ActivityLifecycleListener
  {
    public abstract void onResume(Activity paramActivity);

    public abstract void onCreate(Activity paramActivity, Bundle paramBundle);

    public abstract void onPause(Activity paramActivity);

    public abstract void onStart(Activity paramActivity);

    public abstract void onStop(Activity paramActivity);

    public abstract void onDestroy(Activity paramActivity);
  }

  /**
   * Create, start, stop and destroy are final no-ops here, so a subclass can react only to resume
   * and pause.
   */
  public static class ActivityLifecycleAdapter
    implements ActivityLifecycleDispatcher.ActivityLifecycleListener
  {
    @Override
    public final void onCreate(Activity paramActivity, Bundle paramBundle)
    {
    }

    @Override
    public final void onStart(Activity paramActivity)
    {
    }

    @Override
    public void onResume(Activity paramActivity)
    {
    }

    @Override
    public void onPause(Activity paramActivity)
    {
    }

    @Override
    public final void onStop(Activity paramActivity)
    {
    }

    @Override
    public final void onDestroy(Activity paramActivity)
    {
    }
  }
}
