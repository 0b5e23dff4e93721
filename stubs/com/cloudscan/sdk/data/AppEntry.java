// Stand-in for the vendor cloud-scan SDK's request entry: one app to be scanned.
package com.cloudscan.sdk.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEntry {
    public String packageName;
    public String md5;
    public String hash;
    public String appName;
    public String sha1;
    public String apkPath;
    public String extra;
    public long size;

    /** The entry as one element of the request's "packages" array. */
    public JSONObject toJson(Context context, boolean persist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package_name", packageName);
        json.put("md5", md5 != null ? md5 : hash);
        if (sha1 != null) {
            json.put("sha1", sha1);
        }
        if (appName != null) {
            json.put("app_name", appName);
        }
        json.put("size", size);
        return json;
    }
}
