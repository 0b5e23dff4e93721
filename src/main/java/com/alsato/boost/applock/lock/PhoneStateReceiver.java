/*
 * Turns phone-state broadcasts into incoming-call and call-ended callbacks. It reads the current
 * state from TelephonyManager rather than the intent, and a static last state shared by all
 * instances suppresses repeats, so each move to ringing or idle is reported once.
 */
package com.alsato.boost.applock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welvelix.common.ThinkLog;

/**
 * 电话管理广播
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static final ThinkLog logger = ThinkLog.getLogger(PhoneStateReceiver.class);
    /**
     * Starts idle, so an idle broadcast before any ring gives no callback.
     */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    CallStateListener listener;

    PhoneStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.detail("intent.getAction()=" + intent.getAction());
        if (!"android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            logger.debug("TelephonyManager is null");
            return;
        }
        int callState = telephonyManager.getCallState();
        // Same state as last time: a repeated broadcast, ignored.
        if (lastCallState == callState) {
            return;
        }
        if (callState == TelephonyManager.CALL_STATE_RINGING) {
            logger.detail("Incoming call");
            if (listener != null) {
                listener.onIncomingCall();
            }
            // Only ringing and idle are recorded; offhook is ignored, so ringing, offhook, idle
            // still reports the end of the call.
            lastCallState = callState;
        } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
            logger.detail("Call ended");
            if (listener != null) {
                listener.onCallEnded();
            }
            lastCallState = callState;
        }
    }

    /**
     * 电话管理监听
     */
    public interface CallStateListener {
        /**
         * 来电
         */
        void onIncomingCall();

        /***
         * 来电结束
         */
        void onCallEnded();
    }
}
