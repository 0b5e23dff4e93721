/*
 * Moves notifications that NotificationInterceptor accepts out of the status bar into the app's
 * own store, and keeps one foreground notification that summarizes what is stored. New posts,
 * refresh requests and reload requests become messages on a background HandlerThread. The worker
 * stores notifications and recomputes a NotificationJunkSummary, then sends a message to a
 * main-looper handler, which cancels the originals and redraws the shared RemoteViews. The
 * volatile summary field passes data between the two threads: the worker writes it before sending,
 * and the UI side reads it. handleCreate must run before any other callback, because it builds
 * both handlers, the RemoteViews and the channel the foreground notification uses.
 */
package com.alsato.boost.notificationclean.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.main.service.NotificationListenerCallback;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.notificationclean.a.NotificationListLoader;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.intercept.NotificationInterceptor;
import com.alsato.boost.notificationclean.model.NotificationInfo;
import com.alsato.boost.notificationclean.model.NotificationJunkSummary;
import com.alsato.boost.notificationclean.model.event.NewNotificationEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanService extends NotificationListenerCallback {
    private static final ThinkLog logger = ThinkLog.forTag(NotificationCleanService.class.getSimpleName());

    /**
     * Message codes shared by workerCallback and uiCallback. The worker forwards POSTED, REFRESH
     * and RELOAD to the UI handler under the same code, while CANCELED is sent only by the
     * worker's refresh pass, one message per intercepted active notification.
     */
    private static final int NOTIFICATION_CANCELED = 0;
    private static final int NOTIFICATION_POSTED = 1;
    private static final int NOTIFICATION_REFRESH = 2;
    private static final int NOTIFICATION_RELOAD = 3;

    /**
     * Cap checked in handlePosted against notificationCount. Once the last summary reports 500 or
     * more stored notifications, new posts are no longer queued for interception.
     */
    private static final int MAX_NOTIFICATIONS = 500;
    /**
     * Passed to every startForeground call, so each rebuild replaces the same foreground
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_SERVICE_ID = 180725;

    /**
     * workerHandler runs on the HandlerThread started in handleCreate and does storage and summary
     * loading. uiHandler runs on the main looper and does cancelling and RemoteViews updates. Both
     * stay null until handleCreate runs.
     */
    private Handler workerHandler;
    private Handler uiHandler;

    /**
     * Static, and written only on the UI thread from the latest summary. It is read in
     * handlePosted to enforce MAX_NOTIFICATIONS and is reset to 0 in handleCreate.
     */
    private static int notificationCount;
    private List<NotificationInfo> junkNotifications;

    /**
     * The service instance given to handleCreate; every cancel, getActiveNotifications and
     * foreground call goes through it.
     */
    private NotificationListenerService listenerService;

    /**
     * A single RemoteViews reused across rebuilds, which is why every image slot is either set or
     * cleared on each update: otherwise icons from an earlier summary would linger.
     */
    private RemoteViews remoteViews;
    private NotificationCleanManager contentIntentCache;

    /**
     * Written on the worker thread and read on the main thread. It is volatile so the UI handler
     * sees the summary the worker stored before sending its message.
     */
    private volatile NotificationJunkSummary summary;

    @Override
    public final void handleCreate(NotificationListenerService service) {
        super.handleCreate(service);
        listenerService = service;
        logger.detail("==> onCreate");

        // Start an another Thread to handle new incoming notification, change UI on UI Thread
        HandlerThread handlerThread = new HandlerThread("WorkerThread");
        // The thread must be started before getLooper is called, because a HandlerThread that is
        // not running yields no looper.
        handlerThread.start();
        // workerCallback and uiCallback are instance fields, so they are already initialised when
        // the constructor finishes, and both handlers get non-null callbacks here.
        workerHandler = new Handler(handlerThread.getLooper(), workerCallback);
        uiHandler = new Handler(Looper.getMainLooper(), uiCallback);

        junkNotifications = new ArrayList<>();
        // notificationCount is static, so it is reset here. It stays 0 until the first summary
        // reaches the UI handler, which leaves the MAX_NOTIFICATIONS check open until then.
        notificationCount = 0;

        // This layout is for all Android Version
        remoteViews = new RemoteViews(listenerService.getPackageName(), R.layout.hu);

        // Shared manager whose pendingIntents map receives content intents in saveNotification.
        contentIntentCache = NotificationCleanManager.getInstance(listenerService);

        // From Android O a notification needs a channel. The id "notification_clean" must match
        // the one passed to NotificationCompat.Builder in uiCallback. Sound and vibration are off
        // so that summary redraws stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) listenerService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel("notification_clean", service.getString(R.string.cl), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // We have no way to know exactly when the Notification Service is ready in Android 4.4,
        // so we have to try many times and wait
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Polls on a separate thread so the sleeps don't block the caller. Success is detected
            // by getActiveNotifications not throwing, and onServiceReady is then posted to the
            // main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean notificationAccessGranted = false;

                    // Waiting at most 2 seconds, try 4 times
                    for (int i = 0; i < 4; i++) {
                        // An interrupt is only logged, and the loop goes on to its next attempt.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            logger.error(e);
                        }

                        try {
                            listenerService.getActiveNotifications();
                            notificationAccessGranted = true;
                            break;
                        } catch (Exception e) {
                            logger.info("Failed to get active notifications in 4.4");
                        }
                    }

                    // If all four attempts throw, onServiceReady never runs on this path, so there
                    // is no initial refresh and no EventBus registration.
                    if (notificationAccessGranted) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onServiceReady(service);
                            }
                        });
                    } else {
                        logger.info("Waited too long for notification listener ready in 4.4");
                    }
                }
            }).start();
        }
    }

    /**
     * Reached from handleConnected and, below Lollipop, from the polling thread in handleCreate.
     * It opens the notification list once if a stored flag asks for it, queues a refresh when the
     * feature is enabled, and registers for EventBus events. The isRegistered guard keeps repeated
     * calls from registering twice.
     */
    private void onServiceReady(NotificationListenerService service) {
        // 如果要点击通知进入通知页面的话，在这里执行Resume生效的操作
        boolean shouldJumpNotificationList = NotificationPrefs.isShouldJumpNotificationList(service);
        if (shouldJumpNotificationList) {
            NotificationCleanManager.getInstance(service).enableNotificationClean();
            NotificationCleanMainActivity.start(service);
        }
        // Cleared whether or not it was set, so the list activity opens at most once per time the
        // flag is set.
        NotificationPrefs.setShouldJumpNotificationList(service, false);

        /*
         * 如果开启了通知功能，自动加载一次通知
         */
        boolean enabled = NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(service).context);
        if (enabled) {
            // REFRESH scans every active notification, so notifications already in the status bar
            // are intercepted too, not only ones posted later.
            workerHandler.obtainMessage(NOTIFICATION_REFRESH).sendToTarget();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void handleConnected(NotificationListenerService service) {
        super.handleConnected(service);
        logger.detail("==> onListenerConnected");

        onServiceReady(service);
    }

    @Override
    public final void handleDisconnected(NotificationListenerService service) {
        // Stops EventBus delivery, sets the auto-guide flag and removes the foreground
        // notification before handing over to the base class.
        logger.detail("==> onListenerDisconnected");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NotificationPrefs.setShouldAutoGuideNotificationClean(service, true);
        stopForegroundNotification();
        super.handleDisconnected(service);
    }

    @Override
    public final void handleDestroy(NotificationListenerService service) {
        logger.detail("==> onDestroy");
        // stopForeground(true) also removes the summary notification from the status bar.
        stopForegroundNotification();

        NotificationPrefs.setShouldAutoGuideNotificationClean(service, true);

        // Below Nougat, unregistering from EventBus happens here on destroy. On newer versions
        // it is left to handleDisconnected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            NotificationPrefs.setShouldAutoGuideNotificationClean(service, true);
        }

        super.handleDestroy(service);
    }

    @Override
    public final void handlePosted(NotificationListenerService service, StatusBarNotification statusBarNotification) {
        super.handlePosted(service, statusBarNotification);

        // The enabled flag is read on every post. Only this check and the queuing happen on the
        // calling thread; storing and cancelling happen later in the worker and UI handlers.
        boolean notificationCleanEnabled = NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(listenerService).context);
        // Example: if the last summary counted 500 notifications, 500 < 500 is false, and the post
        // stays in the status bar untouched.
        if (notificationCleanEnabled && notificationCount < MAX_NOTIFICATIONS) {
            // The StatusBarNotification travels in msg.obj through both handlers and ends up in
            // uiCallback, where its key, or its package, tag and id, are used to cancel it.
            workerHandler.obtainMessage(NOTIFICATION_POSTED, statusBarNotification).sendToTarget();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationCleanCompleteEvent event) {
        logger.detail("Receive Notification JunkClean Event");
        // A finished clean only needs a new summary, not a rescan of the status bar, so a RELOAD
        // is queued.
        requestReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanAllComplete(NotificationCleanAllCompleteEvent event) {
        logger.detail("Receive Notification JunkClean All Event");
        requestReload();
    }

    // 接通知通路启用通知开关
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanEnabled(NotificationCleanEnabledEvent event) {
        logger.detail("Receive Enabled Event");

        // 当开关打开的时候，提醒Worker Thread去刷新通知，从而启动前台Service
        workerHandler.obtainMessage(NOTIFICATION_REFRESH).sendToTarget();
    }

    // 接通知通路禁用通知开关
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanDisabled(NotificationCleanDisabledEvent event) {
        logger.detail("Receive Disabled Event");
        // Only the foreground summary is removed here; stored notifications and the status bar are
        // left as they are.
        stopForegroundNotification();
    }

    // 是否拦截了该通知，拦截则返回true，反之返回false
    private boolean saveNotification(StatusBarNotification sbNotification) {
        // The result reflects only the interceptor's decision. Once shouldIntercept accepts, the
        // method returns true even if reading extras or storing throws, because that exception is
        // only logged, and the caller then cancels the original anyway.
        if (!NotificationInterceptor.shouldIntercept(listenerService, sbNotification)) {
            logger.detail("We shouldn't intercept this notification from " + sbNotification.getPackageName());
            return false;
        }
        logger.detail("Intercepting this Notification " + sbNotification.getPackageName());

        try {
            Notification notification = sbNotification.getNotification();

            String packageName = sbNotification.getPackageName();
            // Title and text are read from the notification extras through toStringOrNull. A
            // missing or empty title is replaced by a string resource before storing.
            String title = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            String content = NotificationInterceptor.toStringOrNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            int sbnId = sbNotification.getId();
            PendingIntent intent = notification.contentIntent;
            long when = sbNotification.getPostTime();

            if (TextUtils.isEmpty(title)) {
                title = listenerService.getString(R.string.gh);
            }

            // The id returned by storeNotification, not the original sbn id, is the one used to
            // key the content intent below.
            int newSbnId = NotificationInterceptor.storeNotification(listenerService, packageName, sbnId, title, content, when);
            logger.detail("New Notification Id: " + newSbnId);

            // Only notifications with a contentIntent get an entry. The key is the decimal string
            // of the stored id (for example, 42 becomes "42"), and any intent already held under
            // that key is removed first and replaced.
            if (intent != null) {
                String key = String.valueOf(newSbnId);
                contentIntentCache.pendingIntents.remove(key);
                contentIntentCache.pendingIntents.put(key, intent);
            }

            // Posted from the worker thread after storing, so subscribers see a store that already
            // includes this notification.
            EventBus.getDefault().post(new NewNotificationEvent());
        } catch (Exception e) {
            logger.error(e);
        }

        return true;
    }

    /**
     * 通知Worker Thread重新加载通知摘要
     */
    private void requestReload() {
        // Handled on the worker, where getNotificationSummary reloads from storage. The UI handler
        // then redraws the foreground notification, or removes it if nothing is stored.
        workerHandler.obtainMessage(NOTIFICATION_RELOAD).sendToTarget();
    }

    private void stopForegroundNotification() {
        listenerService.stopForeground(true);
    }

    /**
     * Runs on the worker HandlerThread so that storage and summary loading stay off the main
     * thread. Each case that produces a new summary writes it to the volatile field before
     * messaging uiHandler, and the UI side depends on that order.
     */
    private Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFICATION_POSTED:
                    logger.detail("Worker Thread received NOTIFICATION_POSTED");

                    StatusBarNotification sbNotification = (StatusBarNotification) msg.obj;

                    // Only an intercepted notification triggers a summary reload and the UI
                    // message that cancels the original; any other post stays in the status bar.
                    boolean saveSuccess = saveNotification(sbNotification);

                    if (saveSuccess) {
                        summary = NotificationListLoader.getNotificationSummary(listenerService);

                        uiHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                    }
                    break;

                case NOTIFICATION_REFRESH:
                    logger.detail("Worker Thread received NOTIFICATION_REFRESH");

                    // 获取前台所有用户级的通知
                    try {
                        // getActiveNotifications may throw, which the 4.4 polling loop also relies
                        // on. The catch below logs the failure, and the whole refresh is dropped.
                        StatusBarNotification[] activeNotifications = listenerService.getActiveNotifications();

                        // With no active notifications the case returns before recomputing the
                        // summary, so the foreground notification is left as it was.
                        if (activeNotifications == null || activeNotifications.length <= 0)
                            return true;

                        for (StatusBarNotification statusBarNotification : activeNotifications) {
                            // Each intercepted notification gets its own CANCELED message, which
                            // only removes it from the status bar. The foreground notification is
                            // redrawn once, by the single REFRESH message after the loop.
                            if (saveNotification(statusBarNotification)) {
                                uiHandler.obtainMessage(NOTIFICATION_CANCELED, statusBarNotification).sendToTarget();
                            }
                        }

                        summary = NotificationListLoader.getNotificationSummary(listenerService);

                        uiHandler.obtainMessage(NOTIFICATION_REFRESH).sendToTarget();
                    } catch (Exception e) {
                        logger.error("Failed to get active notifications, e: ", e);
                    }

                    break;

                case NOTIFICATION_RELOAD:
                    // RELOAD leaves the status bar alone. It only recomputes the summary from
                    // storage and asks the UI handler to redraw.
                    summary = NotificationListLoader.getNotificationSummary(listenerService);

                    uiHandler.obtainMessage(NOTIFICATION_RELOAD).sendToTarget();
                    break;
            }
            return true;
        }
    };

    /**
     * Runs on the main looper. POSTED, REFRESH and RELOAD all redraw the foreground notification
     * from summary with identical steps, and POSTED first cancels the original; CANCELED only
     * cancels. While summary is still null, nothing is redrawn.
     */
    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFICATION_POSTED:
                    logger.detail("Ui Thread received NOTIFICATION_POSTED");
                    StatusBarNotification sbNotification = (StatusBarNotification) msg.obj;

                    // Cancel original notification
                    try {
                        // Above KITKAT_WATCH, that is from Lollipop on, the notification key is
                        // used to cancel. Older versions use package, tag and id. A
                        // SecurityException is logged, and the redraw still goes ahead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            listenerService.cancelNotification(sbNotification.getKey());
                        } else {
                            listenerService.cancelNotification(sbNotification.getPackageName(), sbNotification.getTag(), sbNotification.getId());
                        }
                    } catch (SecurityException e) {
                        logger.error("Failed to cancel notification " + sbNotification.getId(), e);
                    }

                    logger.detail("load junk notifications summary to update notification");
                    if (summary != null) {
                        // Copying the count here also moves the MAX_NOTIFICATIONS gate that
                        // handlePosted checks.
                        notificationCount = summary.notificationCount;
                        junkNotifications = summary.notifications;
                        List<Bitmap> bitmaps = summary.bitmaps;

                        if (bitmaps != null) {
                            // Up to three icons fill the first three slots in order, and the
                            // fourth slot shows a fixed drawable when there are four or more
                            // bitmaps; otherwise it is cleared. Example: with 2 bitmaps, k_ and ka
                            // get bitmaps 0 and 1, while kb and kc are set to null.
                            try {
                                remoteViews.setImageViewBitmap(R.id.k_, bitmaps.size() > 0 ? bitmaps.get(0) : null);
                                remoteViews.setImageViewBitmap(R.id.ka, bitmaps.size() >= 2 ? bitmaps.get(1) : null);
                                remoteViews.setImageViewBitmap(R.id.kb, bitmaps.size() >= 3 ? bitmaps.get(2) : null);

                                if (bitmaps.size() >= 4) {
                                    remoteViews.setImageViewResource(R.id.kc, R.drawable.rg);
                                } else {
                                    remoteViews.setImageViewBitmap(R.id.kc, null);
                                }
                            } catch (Exception e) {
                                logger.error(e);
                            }
                        }

                        // An empty list removes the foreground notification, so the summary shows
                        // only while something is stored.
                        if (CollectionUtils.isEmpty(junkNotifications)) {
                            stopForegroundNotification();
                        } else {
                            remoteViews.setImageViewResource(R.id.kq, R.drawable.rf);
                            remoteViews.setTextColor(R.id.ys, ContextCompat.getColor(listenerService, R.color.ip));
                            remoteViews.setTextViewText(R.id.ys, listenerService.getString(R.string.hg));

                            // The count is drawn in a fixed ARGB colour and comes from the
                            // summary's notificationCount, not from the list size.
                            remoteViews.setTextColor(R.id.yh, 0xFFFA7055);
                            remoteViews.setTextViewText(R.id.yh, String.valueOf(notificationCount));

                            Intent collapsingIntent = new Intent(listenerService, MainActivity.class);
                            // 为了MainActivity区分，添加Action
                            collapsingIntent.setAction("action_jump_feature_page_notification_clean");
                            // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse
                            // and update one PendingIntent. It is attached both to the clickable
                            // view and as the notification's content intent.
                            PendingIntent jumpIntent = PendingIntent.getActivity(listenerService, 0, collapsingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(listenerService, "notification_clean");
                            remoteViews.setOnClickPendingIntent(R.id.ct, jumpIntent);
                            builder.setContent(remoteViews);
                            builder.setSmallIcon(R.drawable.q8)
                                    .setContentIntent(jumpIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setSound(null)
                                    .setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setWhen(System.currentTimeMillis());
                            // Calling startForeground again with the same id replaces the current
                            // notification, so each redraw updates a single status-bar entry.
                            listenerService.startForeground(NOTIFICATION_SERVICE_ID, builder.build());
                        }
                    }
                    break;

                case NOTIFICATION_CANCELED:
                    logger.detail("Ui Thread received NOTIFICATION_CANCELED");
                    // Sent only by the worker's refresh pass. It cancels the original without
                    // redrawing, because a REFRESH message follows after all of them.
                    sbNotification = (StatusBarNotification) msg.obj;

                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                            listenerService.cancelNotification(sbNotification.getKey());
                        } else {
                            listenerService.cancelNotification(sbNotification.getPackageName(), sbNotification.getTag(), sbNotification.getId());
                        }
                    } catch (SecurityException e) {
                        logger.error("Failed to cancel notification " + sbNotification.getId(), e);
                    }
                    break;

                case NOTIFICATION_REFRESH:
                    logger.detail("Ui Thread received NOTIFICATION_REFRESH");

                    logger.detail("load junk notifications summary to update notification");
                    // Same redraw as for POSTED but with no cancelling; the originals were already
                    // cancelled by the CANCELED messages queued ahead of this one.
                    if (summary != null) {
                        notificationCount = summary.notificationCount;
                        junkNotifications = summary.notifications;
                        List<Bitmap> bitmaps = summary.bitmaps;

                        if (bitmaps != null) {
                            try {
                                remoteViews.setImageViewBitmap(R.id.k_, bitmaps.size() > 0 ? bitmaps.get(0) : null);
                                remoteViews.setImageViewBitmap(R.id.ka, bitmaps.size() >= 2 ? bitmaps.get(1) : null);
                                remoteViews.setImageViewBitmap(R.id.kb, bitmaps.size() >= 3 ? bitmaps.get(2) : null);

                                if (bitmaps.size() >= 4) {
                                    remoteViews.setImageViewResource(R.id.kc, R.drawable.rg);
                                } else {
                                    remoteViews.setImageViewBitmap(R.id.kc, null);
                                }
                            } catch (Exception e) {
                                logger.error(e);
                            }
                        }

                        if (CollectionUtils.isEmpty(junkNotifications)) {
                            stopForegroundNotification();
                        } else {
                            remoteViews.setImageViewResource(R.id.kq, R.drawable.rf);
                            remoteViews.setTextColor(R.id.ys, ContextCompat.getColor(listenerService, R.color.ip));
                            remoteViews.setTextViewText(R.id.ys, listenerService.getString(R.string.hg));

                            remoteViews.setTextColor(R.id.yh, 0xFFFA7055);
                            remoteViews.setTextViewText(R.id.yh, String.valueOf(notificationCount));

                            Intent collapsingIntent = new Intent(listenerService, MainActivity.class);
                            // 为了MainActivity区分，添加Action
                            collapsingIntent.setAction("action_jump_feature_page_notification_clean");
                            PendingIntent jumpIntent = PendingIntent.getActivity(listenerService, 0, collapsingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(listenerService, "notification_clean");
                            remoteViews.setOnClickPendingIntent(R.id.ct, jumpIntent);
                            builder.setContent(remoteViews);
                            builder.setSmallIcon(R.drawable.q8)
                                    .setContentIntent(jumpIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setSound(null)
                                    .setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setWhen(System.currentTimeMillis());
                            listenerService.startForeground(NOTIFICATION_SERVICE_ID, builder.build());
                        }
                    }
                    break;

                case NOTIFICATION_RELOAD:
                    logger.detail("Ui Thread received NOTIFICATION_RELOAD");

                    logger.detail("load junk notifications summary to update notification");
                    // Follows a finished clean. It redraws from the reloaded summary, or stops the
                    // foreground notification if the clean left nothing stored.
                    if (summary != null) {
                        notificationCount = summary.notificationCount;
                        junkNotifications = summary.notifications;
                        List<Bitmap> bitmaps = summary.bitmaps;

                        if (bitmaps != null) {
                            try {
                                remoteViews.setImageViewBitmap(R.id.k_, bitmaps.size() > 0 ? bitmaps.get(0) : null);
                                remoteViews.setImageViewBitmap(R.id.ka, bitmaps.size() >= 2 ? bitmaps.get(1) : null);
                                remoteViews.setImageViewBitmap(R.id.kb, bitmaps.size() >= 3 ? bitmaps.get(2) : null);

                                if (bitmaps.size() >= 4) {
                                    remoteViews.setImageViewResource(R.id.kc, R.drawable.rg);
                                } else {
                                    remoteViews.setImageViewBitmap(R.id.kc, null);
                                }
                            } catch (Exception e) {
                                logger.error(e);
                            }
                        }

                        if (CollectionUtils.isEmpty(junkNotifications)) {
                            stopForegroundNotification();
                        } else {
                            remoteViews.setImageViewResource(R.id.kq, R.drawable.rf);
                            remoteViews.setTextColor(R.id.ys, ContextCompat.getColor(listenerService, R.color.ip));
                            remoteViews.setTextViewText(R.id.ys, listenerService.getString(R.string.hg));

                            remoteViews.setTextColor(R.id.yh, 0xFFFA7055);
                            remoteViews.setTextViewText(R.id.yh, String.valueOf(notificationCount));

                            Intent collapsingIntent = new Intent(listenerService, MainActivity.class);
                            // 为了MainActivity区分，添加Action
                            collapsingIntent.setAction("action_jump_feature_page_notification_clean");
                            PendingIntent jumpIntent = PendingIntent.getActivity(listenerService, 0, collapsingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(listenerService, "notification_clean");
                            remoteViews.setOnClickPendingIntent(R.id.ct, jumpIntent);
                            builder.setContent(remoteViews);
                            builder.setSmallIcon(R.drawable.q8)
                                    .setContentIntent(jumpIntent)
                                    .setWhen(System.currentTimeMillis())
                                    .setSound(null)
                                    .setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setWhen(System.currentTimeMillis());
                            listenerService.startForeground(NOTIFICATION_SERVICE_ID, builder.build());
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled, including codes that no case matches.
            return true;
        }
    };
}
