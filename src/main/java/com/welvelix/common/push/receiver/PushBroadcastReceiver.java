/*
 * Intercepts Parse push deliveries and routes the JSON payload's action field to the PushCallback
 * held by the PushManager singleton. Three known action strings map to their own callbacks and are
 * matched regardless of case. Any other action goes to onCustomAction with the raw string.
 * Payloads without an action, or that fail to parse, fall through to the Parse receiver's own
 * handling.
 */
package com.welvelix.common.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.push.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static final ThinkLog logger = ThinkLog.forTag("PushBroadcastReceiver");

    @Override
    public void onPushReceive(Context context, Intent intent) {
        logger.detail("==> onPushReceive");

        final String pushInfo = intent.getStringExtra("com.parse.Data");
        // With no payload extra at all, handling ends here and the default Parse behaviour is
        // skipped.
        if (pushInfo == null) {
            logger.debug("Can not get push data from intent.");
            return;
        }

        logger.detail("Received push data: " + pushInfo);

        JSONObject data = null;
        try {
            // A malformed payload leaves data null, which makes action null below and hands the
            // push to the superclass.
            data = new JSONObject(pushInfo);
        } catch (JSONException e) {
            logger.error("Unexpected JSONException when receiving push data: ", e);
        }

        // optString with a null fallback yields null when the key is absent, so a payload such as
        // {"alert":"hi"} goes to super.
        String action = data != null ? data.optString("action", null) : null;
        if (action != null) {

            if (action.equalsIgnoreCase("notify_remind")) {

                //用户从服务器推送消息设置提醒提醒
                logger.detail("action: notify_remind");
                PushManager pushManager = PushManager.getInstance(context);
                // With no listener set, the message is dropped after logging.
                if (pushManager.listener != null) {
                    pushManager.listener.onNotifyRemind();
                }

            } else if (action.equalsIgnoreCase("christmas_sale")) {

                //用户从服务器推送消息圣诞节优惠消息
                logger.detail("action: christmas_sale");
                PushManager pushManager = PushManager.getInstance(context);
                if (pushManager.listener != null) {
                    pushManager.listener.onChristmasSale();
                }

            } else if (action.equalsIgnoreCase("spring_festival_sale")) {

                //用户从服务器推送消息春节优惠消息
                logger.detail("action: spring_festival_sale");
                PushManager pushManager = PushManager.getInstance(context);
                if (pushManager.listener != null) {
                    pushManager.listener.onSpringFestivalSale();
                }

            } else {

                //用户从服务器推送消息自定义消息
                logger.detail("action: " + action);
                PushManager pushManager = PushManager.getInstance(context);
                if (pushManager.listener != null) {
                    pushManager.listener.onCustomAction(action);
                }

            }
        } else {
            super.onPushReceive(context, intent);
        }
    }
}
