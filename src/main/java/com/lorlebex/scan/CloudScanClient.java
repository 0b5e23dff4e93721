package com.lorlebex.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cloudscan.sdk.data.AppEntry;
import com.cloudscan.sdk.data.AppInfo;
import com.cloudscan.sdk.data.PrefsUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client for the cloud scan service. Every request carries the manifest API key in
 * X-TL-APIKEY.
 */
public final class CloudScanClient {
    int connectTimeout, readTimeout;
    Context context;

    public CloudScanClient(Context context, int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.context = context;
    }

    /**
     * Returns the stored API version, "4" if none was ever stored. The network is only contacted
     * once the cached expiry has passed.
     */
    public final String fetchSdkInfo(String url) throws IOException, JSONException, HostNotDefinedException {

        String response = null;

        SharedPreferences preferences = context.getSharedPreferences("lorlebex_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);

        // Stored in seconds since the epoch; 0 forces a fetch on first use.
        Long expireAt = preferences.getLong("sdk_info_expire", 0L);

        // check if need to get new sdk info
        Long now = System.currentTimeMillis() / 1000L;
        if(now < expireAt)
            return PrefsUtil.getString(context, "sdk_info_api_version", "4");

        HttpURLConnection conn;

        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestProperty("X-TL-APIKEY", DeviceInfo.getApiKey(context));

            if (200 == conn.getResponseCode()) {

                String maxAge = conn.getHeaderField("Cache-Control");
                // Takes the text after the first '=', up to any ',', as seconds. For example,
                // "max-age=3600" at now=1000 stores an expiry of 4600.
                if(maxAge != null && maxAge.contains("=")) {
                    String[] splitResults = maxAge.split("=");
                    int age_in_sec = Integer.valueOf(splitResults[1].split(",")[0].trim());
                    expireAt = System.currentTimeMillis() / 1000L + age_in_sec;

                    SharedPreferences.Editor editor = context.getSharedPreferences("lorlebex_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE).edit();
                    editor.putLong("sdk_info_expire", expireAt);
                    editor.apply();
                }

                InputStream inputStream = conn.getInputStream();
                StringBuffer results = new StringBuffer();

                if (inputStream != null) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine = "";

                    // Each line is re-terminated with "\n", so the body always ends with a
                    // newline.
                    while ((inputLine = in.readLine()) != null) {
                        inputLine += "\n";
                        results.append(inputLine);
                    }

                    if (results.length() != 0)
                        response = results.toString();
                }
            }

            if(response != null)
                saveSdkInfo(response);

        } catch (JSONException | IOException e) {
            //do nothing
        }

        // IO and JSON errors are swallowed, so the caller always gets the last stored version.
        return PrefsUtil.getString(context, "sdk_info_api_version", "4");
    }

    public final boolean isReachable(String url) {
        // Up to three attempts, back to back with no delay. It returns true on the first 200.
        int retry_times = 3;
        while(retry_times > 0) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                urlc.setConnectTimeout(connectTimeout);
                urlc.setReadTimeout(readTimeout);
                urlc.setRequestProperty("X-TL-APIKEY", DeviceInfo.getApiKey(context));
                if (200 == urlc.getResponseCode()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            retry_times--;
        }
        return false;
    }

    /**
     * Stores api_version ("" if absent) and the "stat" entries joined with a trailing comma:
     * ["a","b"] becomes "a,b,". It also marks extra_info_sent false.
     */
    private void saveSdkInfo(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        String api_version = json.optString("api_version");
        PrefsUtil.putString(context, "sdk_info_api_version", api_version);

        JSONArray statArr = new JSONArray();
        if(!json.isNull("stat")) {
            statArr = json.optJSONArray("stat");
        }

        StringBuilder statBuilder = new StringBuilder();
        for(int i = 0; i < statArr.length(); i++) {
            statBuilder.append(statArr.get(i));
            statBuilder.append(",");
        }

        PrefsUtil.putString(context, "extra_info_field", statBuilder.toString());
        PrefsUtil.putBoolean(context, "extra_info_sent", false);
    }

    /**
     * Uses the timeouts passed in, not the ones held by this client. Returns null on a non-200
     * response, a null stream, or an empty body.
     */
    final String postJson(String fullURL, String jsonText, int connectTimeout, int readTimeout) throws IOException, ScanException {
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(fullURL).openConnection());
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("X-TL-APIKEY", DeviceInfo.getApiKey(context));

        // Timeouts must be set before getOutputStream(), which opens the connection.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        Writer writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
        writer.write(jsonText);
        writer.close();

        String response = null;

        if (200 == conn.getResponseCode()) {

            InputStream inputStream = conn.getInputStream();
            StringBuffer results = new StringBuffer();

            if (inputStream == null)
                return null;

            BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
            String inputLine = "";

            while ((inputLine = reader.readLine()) != null) {
                inputLine += "\n";
                results.append(inputLine);
            }

            if (results.length() == 0) {
                return null;
            }

            response = results.toString();

        }

        return response;
    }

    /**
     * Entries whose md5 matches no AppEntry are logged and skipped. Output order follows the
     * "packages" array.
     */
    static List<AppInfo> parsePackageScores(String jsonStr, List<AppEntry> appEntryList) throws JSONException {
        List<AppInfo> appInfoList = new ArrayList<>();

        JSONObject json = new JSONObject(jsonStr);
        JSONArray packagesArr = json.optJSONArray("packages");

        for (int i = 0; i < packagesArr.length(); i++) {
            JSONObject packageObj = packagesArr.getJSONObject(i);

            String md5 = packageObj.getString("md5");

            String packageName = null;

            AppEntry appEntry = findPackageByMd5(md5, appEntryList);
            if (appEntry != null)
                packageName = appEntry.packageName;

            if(appEntry == null) {
                Log.e("TL", "package name not found by md5 =" + md5);
                continue;
            }

            // -1 marks a missing or null virus_score. A present score is truncated, so 7.9 becomes
            // 7.
            Double virusScore = -1.0;

            if(!packageObj.isNull("virus_score"))
                virusScore = packageObj.getDouble("virus_score");

            AppInfo appInfo = new AppInfo(packageName, appEntry.md5);
            appInfo.appName = appEntry.appName;
            appInfo.sha1 = appEntry.sha1;
            appInfo.size = appEntry.size;
            appInfo.apkPath = appEntry.apkPath;
            appInfo.extra = appEntry.extra;

            appInfo.score = virusScore.intValue();

            appInfo.virusName = packageObj.optString("virus_name");

            List<String> appArrayList = new ArrayList<>();
            if(!packageObj.isNull("summary")) {
                JSONArray appNamesJson = packageObj.getJSONArray("summary");

                if( appNamesJson != null) {
                    for(int j = 0; j < appNamesJson.length(); j++ )
                        appArrayList.add(appNamesJson.get(j).toString());
                }

            }
            appInfo.summary = appArrayList.toArray(new String[appArrayList.size()]);

            List<String> appArrayList2 = new ArrayList<String>();
            if(!packageObj.isNull("paymentrisk")) {
                JSONArray usageNamesJson = packageObj.optJSONArray("paymentrisk");

                if(usageNamesJson != null) {
                    for(int j = 0; j < usageNamesJson.length(); j++ )
                        appArrayList2.add(usageNamesJson.get(j).toString());
                }
            }

            // JSON booleans are stored as 1/0; a missing or null flag counts as 0.
            int uploadflag = 0;
            if(!packageObj.isNull("upload"))
                uploadflag = packageObj.getBoolean("upload") ? 1 : 0;

            appInfo.upload = uploadflag;

            int deepScanFlag = 0;
            if(!packageObj.isNull("deep_scan"))
                deepScanFlag = packageObj.getBoolean("deep_scan") ? 1 : 0;

            appInfo.deepScan = deepScanFlag;

            appInfoList.add(appInfo);
        }
        return appInfoList;
    }

    /**
     * The first entry whose md5 matches, ignoring case; null if none does.
     */
    private static AppEntry findPackageByMd5(String md5, List<AppEntry> appEntryList) {
        for (AppEntry appEntry : appEntryList) {
            if(appEntry.md5.equalsIgnoreCase(md5))
                return appEntry;
        }
        return null;
    }

}
