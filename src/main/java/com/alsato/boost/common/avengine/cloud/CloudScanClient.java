/*
 * Talks to the cloud scan server over form-encoded POST requests built against a shared, settable
 * base URL. queryScanResults serialises package names with buildPackageJson and adds a timestamp,
 * its MD5 signature and device and locale details. It posts them to "/query_apps" and turns a 200
 * reply into a map from package name to PackageVersion via parseScanResults. toJson serialises
 * AppReport lists for CloudReportClient's "/report_apps" call. The base URL is static, so
 * setApiBaseUrl must run before requests are built to take effect.
 */
package com.alsato.boost.common.avengine.cloud;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.avengine.defaults.ScanDefaults;
import com.alsato.boost.common.avengine.model.AppReport;
import com.alsato.boost.common.avengine.model.PackageVersion;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudScanClient {
    static final ThinkLog logger = ThinkLog.getLogger(CloudScanClient.class);

    private Context context;

    private static CloudScanClient instance;

    private CloudScanClient(Context context) {
        this.context = context;
    }

    /**
     * Double-checked singleton. The first caller's context is kept and used for the advertising
     * ID, region, Android ID and version code of every query.
     */
    public static CloudScanClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudScanClient.class) {
                if (instance == null) {
                    instance = new CloudScanClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * The VS server's base url; a placeholder until a deployment (or a test) sets its own.
     */
    private static String apiBaseUrl = "https://avcloud.example/api";

    static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public static void setApiBaseUrl(String url) {
        apiBaseUrl = url;
    }

    /**
     * Emits one JSON object per report, in list order. It returns null for a null or empty list,
     * or if a JSONException interrupts serialisation.
     */
    static String toJson(List<AppReport> results) {
        if (results == null || results.isEmpty()) {
            return null;
        }
        try {
            JSONArray payload = new JSONArray();
            for (AppReport s : results) {
                JSONObject obj = new JSONObject();
                obj.put("package_name", s.packageName);
                obj.put("", s.md5);
                obj.put("score", s.score);
                obj.put("version_code", s.versionCode);
                obj.put("certificate", s.certificate);
                obj.put("virus_name", s.virusName);

                payload.put(obj);
            }
            return payload.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or empty list, a non-200 reply or a JSONException. I/O exceptions
     * from the call are not caught here and propagate to the caller. Blocks until the server
     * answers.
     */
    final Map<String, PackageVersion> queryScanResults(List<String> pkgList) throws Exception {


        if (pkgList == null || pkgList.isEmpty()) {
            return null;
        }

        String pkgInfoList = buildPackageJson(pkgList);
        logger.detail("Query pkgInfoList: " + pkgInfoList);
        // Construct the request body
        try {
            OkHttpClient client = new OkHttpClient();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signature = CryptoUtils.md5Text("" + timestamp);
            // The advertising ID lookup throws when Play services are unavailable or when called
            // on the main thread. The catch logs it and falls back to an empty id, so the query is
            // still sent.
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception e) {
                logger.error(e);
                adInfo = null;
            }
            String id = adInfo != null ? adInfo.getId() : "";

            // Each value is passed through UrlUtils.encode before being added to the form. The uid
            // field carries the Base64 of the advertising ID bytes, which is empty when no ID was
            // obtained.
            FormBody body = new FormBody.Builder()
                    .add("md5_list", UrlUtils.encode(pkgInfoList))
                    .add("api_token", "")
                    .add("timestamp", timestamp)
                    .add("signature", UrlUtils.encode(signature))
                    .add("region", UrlUtils.encode(CountryCodeProvider.getRegion(context)))
                    .add("device_uuid", UrlUtils.encode(AndroidUtils.getAndroidId(context)))
                    .add("language", UrlUtils.encode(LocaleUtils.getLocale().getLanguage() + "" + LocaleUtils.getLocale().getCountry()))
                    .add("device_model", UrlUtils.encode(Build.MODEL))
                    .add("os_version", UrlUtils.encode(Build.VERSION.RELEASE))
                    .add("app_version", UrlUtils.encode(CountryCodeProvider.getAppVersion()))
                    .add("app_version_code", String.valueOf(AppPrefs.getVersionCode(context)))
                    .add("uid ", Base64.encodeToString(id.getBytes(), Base64.DEFAULT))
                    .build();

            // Build request
            Request request = new Request.Builder()
                    .url(getApiBaseUrl() + "/query_apps")
                    .method("POST", body)
                    .build();

            // Execute the request
            Call call = client.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            // A 200 body is handed to parseScanResults. That method never returns null here, but
            // may return an empty or partial map.
            if (response.code() == 200) {
                String result = response.body().string();
                return parseScanResults(result);
            } else {
                // Error bodies must be JSON with "error_code". A malformed one throws
                // JSONException, which the catch below turns into a null result.
                JSONObject json = new JSONObject(response.body().string());
                int errorCode = json.getInt("error_code");
                json.getString("error_msg");
                logger.debug("report scan result failed, errorCode=" + errorCode);
            }
        } catch (JSONException e) {
            logger.error("JSONException when scanning result: ", e);
        }

        return null;
    }

    /**
     * Wraps each package name in its own JSON object, in list order, and returns the array text.
     * It returns null for a null or empty list or on JSONException.
     */
    private static String buildPackageJson(java.util.List<String> pkgList) {
        if (pkgList == null || pkgList.isEmpty()) {
            return null;
        }
        try {
            JSONArray payload = new JSONArray();
            for (String s : pkgList) {
                JSONObject obj = new JSONObject();
                obj.put("", s);
                payload.put(obj);
            }
            return payload.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a JSON array of objects. Score falls back to ScanDefaults.defaultScanScore when
     * absent or non-numeric. A repeated package name overwrites the earlier entry. A JSONException
     * stops the loop but keeps entries already added, so a body that is not an array yields an
     * empty map, never null.
     */
    private static Map<String, PackageVersion> parseScanResults(String scanResult) {
        Map<String, PackageVersion> resultList = new HashMap<>();
        try {
            JSONArray scan = new JSONArray(scanResult);
            for (int i = 0; i < scan.length(); i++) {
                JSONObject result = scan.getJSONObject(i);
                String packageName = result.getString("");
                int score = result.optInt("score", ScanDefaults.defaultScanScore);
                String virusName = result.optString("virus_name");

                PackageVersion packageVersion = new PackageVersion(score, virusName);
                resultList.put(packageName, packageVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }
}
