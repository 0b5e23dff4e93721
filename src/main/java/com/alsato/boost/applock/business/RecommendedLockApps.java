/*
 * Supplies the package names suggested for locking, read once from a raw JSON resource whose
 * "apps" array holds strings, then cached. When the resource is empty, unreadable or malformed, a
 * fresh fallback list is returned and nothing is cached, so the next call reads the resource
 * again.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedLockApps {
    private static final ThinkLog log = ThinkLog.getLogger(RecommendedLockApps.class);

    @SuppressLint("StaticFieldLeak")
    private static RecommendedLockApps instance;

    private Context context;
    /**
     * Filled only by a successful parse and returned directly, so every caller shares, and can
     * modify, this same list.
     */
    private List<PackageItem> apps;

    public static RecommendedLockApps getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendedLockApps.class) {
                if (instance == null) {
                    instance = new RecommendedLockApps(context);
                }
            }
        }
        return instance;
    }

    private RecommendedLockApps(Context context) {
        this.context = context.getApplicationContext();
        this.apps = new ArrayList<>();
    }

    /**
     * 获取推荐的加锁应用
     *
     * @return 推荐的加锁应用
     */
    @SuppressWarnings("WeakerAccess")
    public final List<PackageItem> getApps() {
        // A non-empty cache skips the resource read entirely.
        if (!CollectionUtils.isEmpty(apps)) {
            return apps;
        }

        BufferedReader bufferedReader = null;
        try {
            InputStream rawResource = context.getResources().openRawResource(R.raw.i);
            bufferedReader = new BufferedReader(new InputStreamReader(rawResource));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with newlines, which the JSON parser treats as whitespace.
                stringBuilder.append(line).append("\n");
            }

            JSONArray appArray = new JSONObject(stringBuilder.toString()).getJSONArray("apps");
            int length = appArray.length();
            for (int i = 0; i < length; i++) {
                String string = appArray.getString(i);
                // Empty strings are skipped, so an array holding "a", "" and "b" yields two items.
                if (!TextUtils.isEmpty(string)) {
                    apps.add(new PackageItem(string));
                }
            }

            // An "apps" array with no usable entries leaves the cache empty and falls back.
            if (CollectionUtils.isEmpty(apps)) {
                log.debug("Get empty lock apps from json file");
                return getDefaultApps();
            }

            return apps;
        } catch (JSONException | IOException e) {
            log.error("Get recommend to lock apps from json file failed", e);

            // Clears entries added before the failure, so a parse error partway through the array
            // never leaves a half-filled cache.
            apps.clear();
            return getDefaultApps();
        } finally {
            // Closing the reader also closes the wrapped raw resource stream.
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * Builds a new list on every call from five fixed package names, so callers never share it.
     */
    private static List<PackageItem> getDefaultApps() {
        List<PackageItem> packageItemList = new ArrayList<>();
        packageItemList.add(new PackageItem("com.facebook.katana"));
        packageItemList.add(new PackageItem("com.tencent.mm"));
        packageItemList.add(new PackageItem("com.whatsapp"));
        packageItemList.add(new PackageItem("com.facebook.orca"));
        packageItemList.add(new PackageItem("com.tencent.mobileqq"));
        return packageItemList;
    }
}
