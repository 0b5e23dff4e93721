package com.alsato.boost.callassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.service.CallAssistantService;

/**
 * Hands phone state changes to CallAssistantService while the call assistant is on: a ringing
 * call is checked against the block rules, and the return to idle reports the call as complete.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static String lastNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || !CallAssistantPrefs.isCallAssistantEnabled(context)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (!TextUtils.isEmpty(number)) {
                lastNumber = number;
                CallAssistantService.checkIncomingCall(context, number);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && lastNumber != null) {
            CallAssistantService.notifyCallComplete(context, lastNumber);
            lastNumber = null;
        }
    }
}
