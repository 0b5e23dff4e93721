/*
 * Application base that sets up process-wide state in onCreate and relays activity lifecycle
 * events into analytics. onCreate publishes the app and a Handler through ApplicationHolder and
 * applies the locale. On API 28 and up it gives WebView a per-process data directory outside the
 * main process. It then registers an ActivityLifecycleDispatcher whose listener is the inner
 * lifecycleListener. That listener notifies the AnalyticsManager view handlers, logs the event and
 * then calls the optional activityListener. Subclasses choose the locale by overriding getLocale,
 * which attachBaseContext reads before onCreate runs.
 */
package com.welvelix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.handlers.TrackHandler;
import com.welvelix.common.util.LocaleUtils;

import java.util.Iterator;
import java.util.Locale;

public class BaseApplication extends Application
{
  /**
   * Second listener, called after the analytics work for each event; onCreate resets it to null,
   * so it must be set after that point.
   */
  private ActivityLifecycleDispatcher.ActivityLifecycleListener activityListener;
  /**
   * For create, start, resume and pause, each view handler gets the matching page callback in list
   * order, and checkInitialized is called before the list is read.
   */
  private final ActivityLifecycleDispatcher.ActivityLifecycleListener lifecycleListener = new ActivityLifecycleDispatcher.ActivityLifecycleListener()
  {
    public final void onCreate(Activity paramActivity, Bundle paramBundle)
    {
      AnalyticsManager localAnalyticsManager = AnalyticsManager.getInstance();
      localAnalyticsManager.checkInitialized();
      Iterator localIterator = localAnalyticsManager.viewHandlers.iterator();
      while (localIterator.hasNext())
        ((TrackHandler)localIterator.next()).onPageCreated(paramActivity);
      AnalyticsManager.LOG.detail("activityCreate, activity: " + paramActivity.getClass().getName());
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onCreate(paramActivity, paramBundle);
    }

    public final void onStart(Activity paramActivity)
    {
      AnalyticsManager localAnalyticsManager = AnalyticsManager.getInstance();
      localAnalyticsManager.checkInitialized();
      Iterator localIterator = localAnalyticsManager.viewHandlers.iterator();
      while (localIterator.hasNext())
        ((TrackHandler)localIterator.next()).onPageStarted(paramActivity);
      AnalyticsManager.LOG.detail("activityStart, activity: " + paramActivity.getClass().getName());
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onStart(paramActivity);
    }

    public final void onResume(Activity paramActivity)
    {
      AnalyticsManager localAnalyticsManager = AnalyticsManager.getInstance();
      localAnalyticsManager.checkInitialized();
      Iterator localIterator = localAnalyticsManager.viewHandlers.iterator();
      while (localIterator.hasNext())
        ((TrackHandler)localIterator.next()).onPageResumed(paramActivity);
      AnalyticsManager.LOG.detail("activityResume, activity: " + paramActivity.getClass().getName());
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onResume(paramActivity);
    }

    public final void onPause(Activity paramActivity)
    {
      AnalyticsManager localAnalyticsManager = AnalyticsManager.getInstance();
      localAnalyticsManager.checkInitialized();
      Iterator localIterator = localAnalyticsManager.viewHandlers.iterator();
      while (localIterator.hasNext())
        ((TrackHandler)localIterator.next()).onPagePaused(paramActivity);
      AnalyticsManager.LOG.detail("activityPause, activity: " + paramActivity.getClass().getName());
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onPause(paramActivity);
    }

    public final void onStop(Activity paramActivity)
    {
      AnalyticsManager localAnalyticsManager = AnalyticsManager.getInstance();
      localAnalyticsManager.checkInitialized();
      // View handlers get no stop callback; the loop only walks them.
      for (Object localHandler : localAnalyticsManager.viewHandlers)
      {
      }
      AnalyticsManager.LOG.detail("activityStop, activity: " + paramActivity.getClass().getName());
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onStop(paramActivity);
    }

    // Destroy does no analytics work and no logging; it only reaches activityListener.
    public final void onDestroy(Activity paramActivity)
    {
      if (BaseApplication.this.activityListener != null)
        BaseApplication.this.activityListener.onDestroy(paramActivity);
    }
  };

  @Override
  protected void attachBaseContext(Context context)
  {
    // getLocale returns null unless a subclass overrides it, and null leaves LocaleUtils.locale as
    // it was.
    Locale locale = getLocale(context);
    if (locale != null)
    {
      LocaleUtils.locale = locale;
    }
    // The context is wrapped whether or not a new locale was set, so the base context always goes
    // through LocaleUtils.
    super.attachBaseContext(LocaleUtils.wrapContext(context));
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    ApplicationHolder.application = this;
    // The Handler binds to the thread running onCreate, which is the main thread.
    ApplicationHolder.handler = new Handler();
    LocaleUtils.applyLocale(this);
    // WebView cannot share one data directory among several processes of an app on API 28 and up,
    // so each secondary process gets a suffix named after itself; the main process, whose name
    // equals the package name, keeps the default directory.
    if (Build.VERSION.SDK_INT >= 28)
    {
      String processName = getProcessName(this);
      if (!getPackageName().equals(processName))
      {
        WebView.setDataDirectorySuffix(processName);
      }
    }
    // No detection options are set on the builder, so this installs an empty VM policy.
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    this.activityListener = null;
    ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
    dispatcher.listener = this.lifecycleListener;
    registerActivityLifecycleCallbacks(dispatcher);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Applies the locale again after every configuration change, the same call onCreate makes at
    // startup.
    LocaleUtils.applyLocale(this);
  }

  /**
   * Finds this process's name by matching its pid among the running app processes; it returns null
   * when the service is unavailable or no entry matches.
   */
  private static String getProcessName(Context mContext) {
    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    if (am == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
      if (process.pid == android.os.Process.myPid()) {
        return process.processName;
      }
    }
    return null;
  }

  /**
   * Hook for subclasses; the base version returns null, which means no locale override.
   */
  protected Locale getLocale(Context context) {
    return null;
  }
}
