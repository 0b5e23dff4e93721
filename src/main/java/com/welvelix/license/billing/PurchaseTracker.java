/*
 * Sends purchase tracking and Play subscription queries to the license server as form-encoded
 * POSTs with an API version header, running the calls through OkHttp wrapped by Firebase
 * Performance. An HTTP 200 reply is parsed as success. Any other status is read as JSON with
 * error_code and error and thrown as a LicenseException. A malformed body is also wrapped in a
 * LicenseException, while network failures surface as IOException. trackUserPurchase needs the
 * application context for the device id, so it lives on the singleton; queryPlaySubscription is
 * static and needs no instance.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.UrlUtils;
import com.welvelix.license.exception.LicenseException;
import com.welvelix.license.model.LicenseState.SubsLicense;
import com.welvelix.license.model.PaymentChannel;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseTracker {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("3307060A343703150C07052C02371706"));
    private static PurchaseTracker instance;
    private Context appContext;

    private PurchaseTracker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The license server's address comes from the "license.server" setting (a system property),
     * which tests point at a local server.
     */
    static String getServerUrl() {
        return System.getProperty("license.server", "https://license.example");
    }

    /**
     * Only the context passed on the first call is kept.
     */
    public static PurchaseTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseTracker.class) {
                if (instance == null) {
                    instance = new PurchaseTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without any request when orderId or payKey is empty or the channel is null.
     * Returns true only on HTTP 200 with a non-empty track_id. Each value passes through
     * UrlUtils.encode before it is added to the form.
     */
    public final boolean trackUserPurchase(String productId, PaymentChannel paymentChannel, String orderId, String payKey, String email) throws LicenseException, IOException {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payKey) || paymentChannel == null) {
            return false;
        }
        try {
            // A new client is built on every call, so no connection pool is shared between calls.
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().add("product_id", UrlUtils.encode(productId)).add("email", UrlUtils.encode(email)).add("order_id", UrlUtils.encode(orderId)).add("pay_key", UrlUtils.encode(payKey)).add("pay_method", UrlUtils.encode(paymentChannel.code)).add("device_uuid", UrlUtils.encode(AndroidUtils.getAndroidId(this.appContext))).build();
            Request.Builder requestBuilder = new Request.Builder().url(getServerUrl() + "/api/order/track_purchase");
            requestBuilder.header("X-Think-API-Version", "1.1");
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.method("POST", formBody).build()));
            if (response.code() == 200) {
                // A 200 reply without track_id makes getString throw, which becomes a
                // LicenseException.
                return !TextUtils.isEmpty(new JSONObject(response.body().string()).getString("track_id"));
            }
            // The error body must itself be JSON with both error_code and error; otherwise the
            // JSONException is wrapped instead.
            JSONObject errorJson = new JSONObject(response.body().string());
            int errorCode = errorJson.getInt("error_code");
            String errorMessage = errorJson.getString("error");
            logger.debug("track UserPurchase failed, errorCode=" + errorCode);
            throw new LicenseException(errorMessage, errorCode);
        } catch (JSONException e) {
            logger.error("JSONException when track UserPurchased: ", e);
            throw new LicenseException(e);
        }
    }

    /**
     * Returns null before any request when any of the three arguments is empty. Otherwise it
     * returns an active or inactive license, or throws.
     */
    public static SubsLicense queryPlaySubscription(String packageName, String subscriptionProductId, String purchaseToken) throws LicenseException, IOException {
        SubsLicense subsLicense;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(subscriptionProductId) || TextUtils.isEmpty(purchaseToken)) {
            logger.detail("empty parameter passed");
            return null;
        }
        logger.detail(packageName + "\n" + subscriptionProductId);
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().add("package_name", UrlUtils.encode(packageName)).add("subscription_product_id", UrlUtils.encode(subscriptionProductId)).add("purchase_token", UrlUtils.encode(purchaseToken)).build();
            Request.Builder requestBuilder = new Request.Builder().url(getServerUrl() + "/api/order/query_play_subscription");
            requestBuilder.header("X-Think-API-Version", "1.1");
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.method("POST", formBody).build()));
            if (response.code() == 200) {
                JSONObject resultJson = new JSONObject(response.body().string());
                long startTime = resultJson.getLong("startTimeMillis");
                long expiryTime = resultJson.getLong("expiryTimeMillis");
                // -1 marks a missing or non-integer paymentState. The failure is logged rather
                // than thrown, so the rest of the reply is still used.
                int paymentState = -1;
                try {
                    paymentState = resultJson.getInt("paymentState");
                } catch (Exception e) {
                    logger.error(e);
                }
                // The license comes from LicenseManager.createPlayProLicense, and the fields below
                // then overwrite its times, token and product.
                subsLicense = LicenseManager.createPlayProLicense();
                subsLicense.startTime = startTime;
                subsLicense.expiryTime = expiryTime;
                subsLicense.purchaseToken = purchaseToken;
                subsLicense.productId = subscriptionProductId;
                // Payment states 0 through 3 count as active; a missing state does not
                subsLicense.active = paymentState >= 0 && paymentState <= 3;
                return subsLicense;
            }
            JSONObject errorJson = new JSONObject(response.body().string());
            int errorCode = errorJson.getInt("error_code");
            String errorMessage = errorJson.getString("error");
            logger.debug("query User Sub Purchase failed, errorCode=" + errorCode);
            throw new LicenseException(errorMessage, errorCode);
        } catch (JSONException e2) {
            logger.error("JSONException when query User Sub Purchased: ", e2);
            throw new LicenseException(e2);
        }
    }
}
