/*
 * Polls every 200 ms on one background thread to find the foreground package, and tells a
 * TopPackageListener when it differs from the last package the listener accepted. On each tick,
 * refreshTopPackage picks one of three TaskInfoProvider strategies by API level and usage access.
 * Before API 21 it uses the running-task list; otherwise it uses usage events from the last minute
 * when access is granted, and the foreground running process when it is not. Nothing is reported
 * until start runs; stop cancels the task and resets the remembered package.
 */
package com.alsato.boost.applock.monitor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 以序列化及同步的方式先去搜出最近使用或启动的应用，然后再将appChanged消息抛往自定义的Listener中做处理
 */
public class ForegroundAppMonitor {
    private static final ThinkLog logger = ThinkLog.getLogger(ForegroundAppMonitor.class);
    private static final ThinkLog kernelLogger = ThinkLog.createLogger("AppMonitorKernel", "AppMonitorKernel");

    @SuppressLint("StaticFieldLeak")
    private static ForegroundAppMonitor instance;

    /**
     * 监听栈顶应用变化动作
     */
    public TopPackageListener listener;

    private Context appContext;
    private ActivityManager activityManager;
    /**
     * Last package the listener accepted; it starts as an empty string, and stop sets it to null,
     * so after a restart the first non-empty package never equals it and is always reported.
     */
    private String lastPackageName = "";

    /**
     * 定时器，每200ms搜一遍
     */
    private ScheduledFuture<?> scheduledTask;

    /**
     * 单线程定时执行器
     */
    private ScheduledExecutorService executor;
    private AppUsageController usageController;
    /**
     * Takes the first process at importance 100 (RunningAppProcessInfo.IMPORTANCE_FOREGROUND). Its
     * first package becomes top, unless that entry is "com.android.providers.applications", in
     * which case the next one does, and its last package becomes base. Example:
     * ["com.android.providers.applications", "x"] gives top "x" and base "x".
     */
    private TaskInfoProvider processInfoProvider = new TaskInfoProvider() {
        @Override
        public TaskInfo getTaskInfo() {
            TaskInfo taskInfo = null;
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfos != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
                    if (runningAppProcessInfo.importance == 100) {
                        String[] pkgList = runningAppProcessInfo.pkgList;
                        int offset = 0;
                        if (pkgList[0].equalsIgnoreCase("com.android.providers.applications")) {
                            offset = 1;
                        }
                        if (pkgList.length > offset) {
                            taskInfo = new TaskInfo(pkgList[offset], pkgList[pkgList.length - 1]);
                            break;
                        }
                    }
                }
            } else {
                kernelLogger.info("runningAppProcessInfos is null!");
            }
            return taskInfo;
        }
    };
    /**
     * Reads only the most recent task; top and base come from its top and base activities.
     */
    private final TaskInfoProvider runningTaskProvider = new TaskInfoProvider() {
        @Override
        public TaskInfo getTaskInfo() {
            TaskInfo taskInfo = null;
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                taskInfo = new TaskInfo(runningTaskInfo.topActivity.getPackageName(), runningTaskInfo.baseActivity.getPackageName());
            }
            return taskInfo;
        }
    };
    /**
     * Replays the last minute of usage events in order: each MOVE_TO_FOREGROUND becomes the
     * candidate, and a later MOVE_TO_BACKGROUND for that same package clears it without restoring
     * an earlier one. Example: A foreground, B foreground, B background gives null, while A
     * foreground, A background, B foreground gives B.
     */
    private final TaskInfoProvider usageEventsProvider = new TaskInfoProvider() {
        @Override
        public TaskInfo getTaskInfo() {
            AppUsageController controller = usageController;
            AppUsageController.logger.detail("==> getTopTaskInfo");

            // 查询最近一分钟内的使用事件，取最后一个仍在前台的应用
            long now = System.currentTimeMillis();
            UsageEvents usageEvents = controller.usageStatsManager.queryEvents(now - 60000L, now);
            String packageName = null;
            String className = null;
            if (usageEvents != null) {
                UsageEvents.Event event = new UsageEvents.Event();
                while (usageEvents.hasNextEvent()) {
                    if (usageEvents.getNextEvent(event)) {
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            packageName = event.getPackageName();
                            className = event.getClassName();
                            // Skips the background check for the event just taken as the
                            // candidate.
                            continue;
                        }
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(packageName)) {
                            packageName = null;
                        }
                    }
                }
            }

            TaskInfo taskInfo = null;
            if (packageName != null) {
                AppUsageController.logger.detail("packageName: " + packageName);
                // Usage events give no base package, so basePackageName is null here, and only
                // this provider fills topClassName.
                taskInfo = new TaskInfo(packageName, null, className);
            }

            if (taskInfo != null) {
                kernelLogger.detail("getTopPackageName: " + taskInfo.topPackageName);
            }
            return taskInfo;
        }
    };

    private ForegroundAppMonitor(Context context) {
        appContext = context.getApplicationContext();
        usageController = AppUsageController.getInstance(appContext);
        activityManager = (ActivityManager) (appContext.getApplicationContext()).getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * ForegroundAppMonitor的单例模式
     */
    public static ForegroundAppMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundAppMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始执行定时任务
     */
    public final void start() {
        // A repeated start cancels the running task, interrupting it if mid-tick, and reschedules
        // on the same executor, so one polling task remains; the first poll runs at once.
        int period = 200;
        logger.notice("Start Scheduler Engine, frequency: " + period);
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
        }

        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        scheduledTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                refreshTopPackage();
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    /**
     * 先获取最近使用的应用，如果当前应用和刷新前不一致，则通知监听类
     */
    private synchronized void refreshTopPackage() {
        // 5.0以前使用RunningTasks方法从ActivityManager中获取最近使用记录
        // 以后优先使用使用记录，否则使用RunningAppProcess
        TaskInfoProvider provider;
        // The provider is chosen again on every tick, so a change in usage access takes effect on
        // a later tick, after the access check's own one-second cache.
        if (Build.VERSION.SDK_INT < 21) {
            kernelLogger.notice("Start RunningTask Mode");
            provider = runningTaskProvider;
        } else {
            if (AppUsageController.isSupported()) {
                // 判断是否有使用情况访问权限
                if (AppUsageController.hasUsageAccess(appContext)) {
                    kernelLogger.notice("Start AppUsage Mode");
                    provider = usageEventsProvider;
                } else {
                    kernelLogger.debug("No usage access permission, startScanning RunningAppProcess Mode");
                    provider = processInfoProvider;
                }
            } else {
                kernelLogger.notice("Start RunningAppProcess Mode");
                provider = processInfoProvider;
            }
        }

        TaskInfo taskInfo = provider.getTaskInfo();
        if (taskInfo != null) {
            kernelLogger.info("topPackageName : " + taskInfo.topPackageName);
            kernelLogger.info("basePackageName: " + taskInfo.basePackageName);
        } else {
            kernelLogger.info("null taskInfo");
        }
        // A tick with no result or an empty package leaves lastPackageName alone, so the next tick
        // compares against the same value.
        if (taskInfo == null) {
            kernelLogger.detail("taskInfo is null");
            return;
        }

        String packageName = taskInfo.topPackageName;
        if (TextUtils.isEmpty(packageName)) {
            kernelLogger.detail("packageName from TaskInfo is empty");
            return;
        }

        kernelLogger.detail("packageName: " + packageName);

        // 检查栈顶App是否改变
        if (!packageName.equals(lastPackageName)) {
            // 发送AppChanged信号给监听者去处理
            boolean isForegroundWorking = false;
            // The listener runs on the executor thread inside this synchronized method; with no
            // listener nothing is accepted, and lastPackageName never changes.
            if (listener != null) {
                isForegroundWorking = listener.onTopPackageChanged(taskInfo);
            }

            // 只有在listener处理了该消息后，才刷新本地缓存的lastPackageName
            if (isForegroundWorking) {
                // If the listener returns false, the same package is offered again on every
                // following tick until it is accepted.
                lastPackageName = packageName;
            }
        }
    }

    /**
     * 停止定时任务
     */
    public final void stop() {
        // The executor itself is not shut down; a later start reuses it.
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        lastPackageName = null;
    }

    /**
     * Strategy for one sample; a null result means the foreground package could not be found this
     * tick.
     */
    interface TaskInfoProvider {
        TaskInfo getTaskInfo();
    }

    public interface TopPackageListener {
        /**
         * 当package改变的时候，该方法将被调用
         *
         * @param taskInfo 栈中的包名
         * @return 是否已处理该消息
         */
        boolean onTopPackageChanged(TaskInfo taskInfo);
    }
}
