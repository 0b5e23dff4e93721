/*
 * Sends app scan reports to the cloud server and forwards package queries to the shared
 * CloudScanClient. reportScanResults is static and needs no instance: it serialises the reports
 * through CloudScanClient.toJson and posts them to "/report_apps" under the shared base URL.
 * queryScanResults needs getInstance first, because it delegates to the CloudScanClient singleton
 * created in the constructor. Both methods block the calling thread on the network. Both catch and
 * log every exception, turning it into false or null.
 */
package com.alsato.boost.common.avengine.cloud;

import android.content.Context;

import com.alsato.boost.common.avengine.model.AppReport;
import com.alsato.boost.common.avengine.model.PackageVersion;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.util.UrlUtils;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CloudReportClient {
    private final static ThinkLog logger = ThinkLog.getLogger(CloudReportClient.class);

    private static CloudReportClient instance;

    private CloudScanClient cloudClient;

    /**
     * Lazy double-checked singleton. Only the context passed on the first call is used to build
     * the instance and its CloudScanClient; later contexts are ignored.
     */
    public static CloudReportClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudReportClient.class) {
                if (instance == null) {
                    instance = new CloudReportClient(context);
                }
            }
        }
        return instance;
    }

    private CloudReportClient(Context context) {
        cloudClient = CloudScanClient.getInstance(context);
    }

    /**
     * Returns true only on HTTP 200. A null or empty list returns false without any network call.
     * Any exception, including I/O failure or an error body that is not JSON or lacks
     * "error_code", is logged and also yields false.
     */
    public static boolean reportScanResults(List<AppReport> results) {
        try {
            if (results != null && !results.isEmpty()) {
                String scanResult = CloudScanClient.toJson(results);
                CloudScanClient.logger.detail("report ScanResult: " + scanResult);
                // Construct the request body
                OkHttpClient client = new OkHttpClient();
                // The signature is the MD5 of this same timestamp text, so both fields must come
                // from one clock reading.
                String timestamp = String.valueOf(System.currentTimeMillis());
                String signature = CryptoUtils.md5Text("" + timestamp);
                FormBody body = new FormBody.Builder()
                        .add("package_list", UrlUtils.encode(scanResult))
                        .add("api_token", "")
                        .add("timestamp", timestamp)
                        .add("signature", UrlUtils.encode(signature))
                        .build();
                // Build request
                Request request = new Request.Builder()
                        .url(CloudScanClient.getApiBaseUrl() + "/report_apps")
                        .method("POST", body)
                        .build();

                // Execute the request
                Call call = client.newCall(request);
                // Runs the call synchronously through the Firebase Performance wrapper so the
                // request is timed.
                Response response = FirebasePerfOkHttpClient.execute(call);
                if (response.code() == 200) {
                    CloudScanClient.logger.detail("Report scan result result: " + response.body().string());
                    return true;
                } else {
                    // A non-200 body is expected to be a JSON object with an integer "error_code".
                    // Otherwise JSONException reaches the catch below, and the result is still
                    // false.
                    JSONObject json = new JSONObject(response.body().string());
                    int errorCode = json.getInt("error_code");
                    json.getString("error_msg");
                    CloudScanClient.logger.debug("report scan result failed, errorCode=" + errorCode);
                    return false;
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return false;
    }


    /**
     * Returns the map from CloudScanClient, or null for an empty list, a non-200 reply, a JSON
     * error or any thrown exception, which is logged here.
     */
    public final Map<String, PackageVersion> queryScanResults(java.util.List<String> pkgList) {
        try {
            return cloudClient.queryScanResults(pkgList);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

}
