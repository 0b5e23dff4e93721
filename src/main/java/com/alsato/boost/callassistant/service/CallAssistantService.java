/*
 * Screens incoming calls and reacts to finished ones as a foreground service. Callers start it
 * through checkIncomingCall or notifyCallComplete, and the intent action picks the branch in
 * onStartCommand. Every non-null command first posts the foreground notification. An incoming
 * number is checked on a worker thread against the whitelist, then block-all, then
 * block-non-contacts, then the blacklist. A rejected call is ended, stored in the block history
 * table, and may open a tip activity posted through the main-thread handler. The static
 * skipCallIdlePopup flag carries a rejection over to the next call_complete command, which
 * otherwise may show a post-call popup.
 */
package com.alsato.boost.callassistant.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import android.telecom.TelecomManager;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.business.ContactLookupHelper;
import com.alsato.boost.callassistant.database.BlockHistoryDao;
import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.ui.activity.CallIdleAlertActivity;
import com.alsato.boost.callassistant.ui.activity.ContactCallBlockerAlertTipsActivity;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class CallAssistantService extends Service {
    static final ThinkLog logger = ThinkLog.getLogger(CallAssistantService.class);
    /**
     * Set by the worker thread after it ends a call and cleared by the next call_complete command;
     * being static, it is held per process rather than per service instance.
     */
    static boolean skipCallIdlePopup;
    /**
     * Lets onDestroy remove the notification only when startForeground has actually run.
     */
    private boolean foregroundStarted = false;
    /**
     * Created in onCreate, which runs on the main thread, so tasks the worker thread posts here
     * run on the main thread.
     */
    Handler handler;

    /**
     * Sends the number with action check_incoming_call. On Android 8 and later,
     * startForegroundService obliges the service to call startForeground soon after starting,
     * which onStartCommand does before acting on the command.
     */
    public static void checkIncomingCall(Context context, String phoneNumber) {
        Intent intent = new Intent(context, CallAssistantService.class);
        intent.setAction("check_incoming_call");
        intent.putExtra("number", phoneNumber);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Same start path as checkIncomingCall, with action call_complete; that command is the only
     * one that stops the service.
     */
    public static void notifyCallComplete(Context context, String phoneNumber) {
        Intent intent = new Intent(context, CallAssistantService.class);
        intent.setAction("call_complete");
        intent.putExtra("number", phoneNumber);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may re-create the service and deliver a null intent; there
        // is then no number or action to act on, so the service stops at once.
        if (intent == null) {
            logger.detail("intent is null");
            stopSelf();
            return Service.START_STICKY;
        }

        String action = intent.getAction();
        final String stringExtra = intent.getStringExtra("number");
        // Posted before the action is examined, so the foreground requirement is met whichever
        // action arrives.
        startForegroundNotification(stringExtra);

        // The checks run in a fixed order and each rejecting branch returns, so a whitelisted
        // number is never rejected and at most one reason is reported per call.
        if ("check_incoming_call".equalsIgnoreCase(action)) {
            logger.detail("Incoming call number: " + stringExtra);

            // Whitelist, preference, contact and database lookups run off the main thread; work
            // that opens UI comes back through handler.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    logger.detail("Worker Thread to check if we need to reject call");

                    CallAssistantManager manager = CallAssistantManager.getInstance(CallAssistantService.this);
                    final String number = stringExtra;

                    //白名单放行
                    if (manager.whitelistDb.containsNumber(number)) {
                        logger.detail("No reject due to number in whitelist");
                        return;
                    }

                    //检查是否开启了 "BlockAll", 拦截所有电话
                    if (CallAssistantPrefs.isBlockAllEnabled(CallAssistantService.this)) {
                        logger.detail("Reject coz Block all is enabled");
                        // The analytics event is sent before the hang-up is attempted, so it is
                        // recorded even when endCall2 returns false.
                        AnalyticsManager.getInstance().sendEvent("reject_phone_call", AnalyticsManager.ParamsBuilder.reasonParams("block_all"));
                        // Only a successful hang-up is recorded: the popup flag is set, a history
                        // row is inserted and a tip may be shown. A failed hang-up leaves all
                        // three unchanged.
                        if (endCall2(CallAssistantService.this)) {
                            skipCallIdlePopup = true;
                            CallAssistantManager callManager = CallAssistantManager.getInstance(CallAssistantService.this);
                            BlockHistoryItem item = new BlockHistoryItem(number, System.currentTimeMillis());
                            BlockHistoryDao blockHistoryDao = callManager.historyDb;
                            ContentValues values = new ContentValues();
                            values.put("phone_number", item.phoneNumber);
                            // block_time holds epoch milliseconds from System.currentTimeMillis.
                            values.put("block_time", Long.valueOf(item.blockTime));
                            blockHistoryDao.dbHelper.getWritableDatabase().insert("call_block_hisotry", null, values);
                            // The first matching contact, if any, goes to BlockCountTask; with no
                            // match the raw number goes to BlockCountStrangerTask. Either task is
                            // posted only while the call-blocker setting is enabled.
                            final List<ContactInfo> contacts = ContactLookupHelper.lookupContactsByNumbers(CallAssistantService.this, Collections.singletonList(number));
                            if (!contacts.isEmpty()) {
                                ContactInfo contact = contacts.get(0);
                                if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                    // The count is read here on the worker thread and passed in;
                                    // the task saves the count plus one after it runs on the main
                                    // thread.
                                    final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                    handler.post(new BlockCountTask(blockCount, CallAssistantService.this, contact));
                                }
                            } else if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                handler.post(new BlockCountStrangerTask(blockCount, CallAssistantService.this, number));
                            }
                        }
                        return;
                    }

                    //检查是否开启了 "BlockNonContact"，拦截陌生电话
                    if (CallAssistantPrefs.isBlockNonContactsEnabled(CallAssistantService.this)) {
                        logger.detail("Check if Reject coz BlockNonContact is enabled");
                        // Only a number with no matching contact is rejected here; a contact's
                        // number falls through to the blacklist check.
                        boolean isContact = ContactLookupHelper.isContactExists(CallAssistantService.this, number);
                        if (!isContact) {
                            logger.detail("Reject coz number is not contact");
                            AnalyticsManager.getInstance().sendEvent("reject_phone_call", AnalyticsManager.ParamsBuilder.reasonParams("block_non_contact"));
                            // Same recording steps as the block-all branch, with reason
                            // block_non_contact sent beforehand.
                            if (endCall2(CallAssistantService.this)) {
                                skipCallIdlePopup = true;
                                CallAssistantManager callManager = CallAssistantManager.getInstance(CallAssistantService.this);
                                BlockHistoryItem item = new BlockHistoryItem(number, System.currentTimeMillis());
                                BlockHistoryDao blockHistoryDao = callManager.historyDb;
                                ContentValues values = new ContentValues();
                                values.put("phone_number", item.phoneNumber);
                                values.put("block_time", Long.valueOf(item.blockTime));
                                blockHistoryDao.dbHelper.getWritableDatabase().insert("call_block_hisotry", null, values);
                                final List<ContactInfo> contacts = ContactLookupHelper.lookupContactsByNumbers(CallAssistantService.this, Collections.singletonList(number));
                                if (!contacts.isEmpty()) {
                                    ContactInfo contact = contacts.get(0);
                                    if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                        final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                        handler.post(new BlockCountTask(blockCount, CallAssistantService.this, contact));
                                    }
                                } else if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                    final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                    handler.post(new BlockCountStrangerTask(blockCount, CallAssistantService.this, number));
                                }
                            }
                            return;
                        } else {
                            logger.detail("is Contact number");
                        }
                    }

                    // Reached when block-all is off and block-non-contacts did not reject the call.
                    if (CallAssistantManager.getInstance(CallAssistantService.this).isNumberBlacklisted(number)) {
                        // Last check: a blacklisted number is recorded the same way as in the
                        // other branches, and any other number leaves the call alone.
                        logger.detail("Reject coz number in blacklist");
                        AnalyticsManager.getInstance().sendEvent("reject_phone_call", AnalyticsManager.ParamsBuilder.reasonParams("block_blacklist"));
                        if (endCall2(CallAssistantService.this)) {
                            skipCallIdlePopup = true;
                            CallAssistantManager callManager = CallAssistantManager.getInstance(CallAssistantService.this);
                            BlockHistoryItem item = new BlockHistoryItem(number, System.currentTimeMillis());
                            BlockHistoryDao blockHistoryDao = callManager.historyDb;
                            ContentValues values = new ContentValues();
                            values.put("phone_number", item.phoneNumber);
                            values.put("block_time", Long.valueOf(item.blockTime));
                            blockHistoryDao.dbHelper.getWritableDatabase().insert("call_block_hisotry", null, values);
                            final List<ContactInfo> contacts = ContactLookupHelper.lookupContactsByNumbers(CallAssistantService.this, Collections.singletonList(number));
                            if (!contacts.isEmpty()) {
                                ContactInfo contact = contacts.get(0);
                                if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                    final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                    handler.post(new BlockCountTask(blockCount, CallAssistantService.this, contact));
                                }
                            } else if (CallAssistantPrefs.isCallBlockerEnabled(CallAssistantService.this)) {
                                final int blockCount = CallAssistantManager.getInstance(CallAssistantService.this).getBlockCountFromLastView();
                                handler.post(new BlockCountStrangerTask(blockCount, CallAssistantService.this, number));
                            }
                        }
                    }
                }
            }).start();
        } else if ("call_complete".equalsIgnoreCase(action)) {
            logger.detail("Answered call number: " + stringExtra);

            // A call this service ended has set skipCallIdlePopup, so its completion shows no
            // popup; clearing the flag afterwards limits the skip to that one completion.
            if (!skipCallIdlePopup) {
                logger.detail("==> checkToShowCallIdlePopup: " + stringExtra);
                checkToShowCallIdlePopup(stringExtra);
            }
            skipCallIdlePopup = false;
            // Only this branch stops the service; after check_incoming_call it stays in the
            // foreground until a call_complete command arrives.
            stopSelf();
        }
        // START_STICKY asks for re-creation after the process is killed, which leads to the
        // null-intent case at the top.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // stopForeground(true) also removes the notification.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
        super.onDestroy();
    }

    /**
     * 前台服务通知
     */
    private void startForegroundNotification(String phoneNumber) {
        logger.detail("startForegroundNotification");
        // Channels exist only from Android 8; creating one whose id already exists leaves that
        // channel as it is, so this can run on every command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                String channelId = "call_assistant";
                NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.a3c),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Tapping the notification opens MainActivity with an action naming the call assistant
        // page; NEW_TASK is needed to start an activity from a service context.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("action_jump_feature_page_call_assistant");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across commands; a
        // mutability flag such as FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The title formats the phone number into a string resource; the notification makes no
        // sound and the user cannot dismiss it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "call_assistant").
                setSmallIcon(R.drawable.e6).
                setContentTitle(getString(R.string.z0, phoneNumber)).
                setSound((Uri) null).
                setOngoing(true);
        builder.setContentIntent(pendingIntent);
        // Secret visibility hides it on the lock screen. Minimum priority keeps it low before
        // Android 8, where channel importance does not apply.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        Notification notification = builder.build();
        // A fixed id means each command replaces the same notification instead of adding another.
        startForeground(190611, notification);
        foregroundStarted = true;
    }

    /**
     * Returns true only when the hang-up call completed without throwing. Every exception,
     * including one from a missing permission, is logged, reported to Crashlytics and turned into
     * false. Callers record a block only on true.
     */
    static boolean endCall2(Context context) {
        try {
            // From Android 9 a call is ended through TelecomManager (ANSWER_PHONE_CALLS).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getApplicationContext().getSystemService(TELECOM_SERVICE);
                // A null system service means no hang-up was attempted.
                if (telecomManager == null) {
                    return false;
                }
                telecomManager.endCall();
                return true;
            }
            TelephonyManager telMag = (TelephonyManager) context.getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            if (telMag == null) {
                return false;
            }
            // 通过反射调用隐藏的 ITelephony 接口挂断电话
            Method mtdEndCall = Class.forName(telMag.getClass().getName()).getDeclaredMethod("getITelephony");
            mtdEndCall.setAccessible(true);
            Object iTel = mtdEndCall.invoke(telMag);
            iTel.getClass().getMethod("endCall").invoke(iTel);
            return true;
        } catch (Exception e) {
            logger.error(e);
            Crashlytics.logException(e);
        }

        return false;
    }

    /**
     * 检查是否需要显示通话结束悬浮窗
     */
    private void checkToShowCallIdlePopup(String phoneNumber) {
        if (!CallAssistantPrefs.isCallIdleEnabled(this)) {
            return;
        }

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km.isKeyguardLocked()) {
            //当期处于锁屏状态，延迟到解锁锁屏后显示
            CallAssistantPrefs.setShouldShowCallIdleAfterUnlocked(this, true);
            // On a locked screen, the number and the end time taken now are saved with the flag,
            // matching the arguments showCallIdlePopup takes.
            CallAssistantPrefs.setLastCallNumber(this, phoneNumber);
            CallAssistantPrefs.setLastCallEndTime(this, System.currentTimeMillis());
        } else {
            showCallIdlePopup(this, phoneNumber, System.currentTimeMillis());
        }
    }

    /**
     * Runs the contact and blacklist lookups on a new thread. The popup opens only when the number
     * matches at least one contact, using the first match, so a number not in contacts gets no
     * popup even if it is blacklisted. Being static, it takes any context and an end time supplied
     * by the caller.
     */
    public static void showCallIdlePopup(final Context context, final String number, final long callEndTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContactInfo> allContacts = ContactLookupHelper.lookupContactsByNumbers(context, Collections.singletonList(number));
                CallAssistantManager assistantManager = CallAssistantManager.getInstance(context);
                boolean inBlacklist = assistantManager.isNumberBlacklisted(number);
                if (!allContacts.isEmpty()) {
                    ContactInfo info = allContacts.get(0);
                    CallIdleAlertActivity.start(context, info, inBlacklist, callEndTime);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread via handler and opens the blocker tip for a known contact. Until the
     * first-alert flag is set, the tip always opens. After that only odd counts open it, so counts
     * 1, 3 and 5 show it while 2 and 4 do not. blockCount + 1 is saved whether or not the tip
     * opened.
     */
    class BlockCountTask implements Runnable {
        int blockCount;
        Context context;
        ContactInfo contact;

        BlockCountTask(int blockCount, Context context, ContactInfo contact) {
            this.blockCount = blockCount;
            this.context = context;
            this.contact = contact;
        }

        public void run() {
            if (CallAssistantPrefs.isFirstBlockAlertShowed(context)) {
                if (blockCount % 2 != 0) {
                    ContactCallBlockerAlertTipsActivity.launch(context, contact, blockCount);
                }
            } else {
                ContactCallBlockerAlertTipsActivity.launch(context, contact, blockCount);
            }
            CallAssistantManager.getInstance(context).saveBlockCountFromLasView(Integer.valueOf(blockCount + 1));
        }
    }

    /**
     * Same count rule as BlockCountTask, for a number with no matching contact, passing the raw
     * number to the tip activity instead.
     */
    class BlockCountStrangerTask implements Runnable {
        int blockCount;
        Context context;
        String phoneNumber;

        BlockCountStrangerTask(int blockCount, Context context, String phoneNumber) {
            this.blockCount = blockCount;
            this.context = context;
            this.phoneNumber = phoneNumber;
        }

        public void run() {
            if (CallAssistantPrefs.isFirstBlockAlertShowed(context)) {
                if (blockCount % 2 != 0) {
                    ContactCallBlockerAlertTipsActivity.launch(context, phoneNumber, blockCount);
                }
            } else {
                ContactCallBlockerAlertTipsActivity.launch(context, phoneNumber, blockCount);
            }
            CallAssistantManager.getInstance(context).saveBlockCountFromLasView(Integer.valueOf(blockCount + 1));
        }
    }
}
