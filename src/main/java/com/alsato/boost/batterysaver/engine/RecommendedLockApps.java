/*
 * Supplies the package list that AppListLoadTask moves out of the suggested set. On first use,
 * getRecommendedApps parses a JSON object with an "apps" array from the raw resource R.raw.a. It
 * keeps the non-empty names in recommendedApps and returns that same list on later calls. If the
 * file yields no names, or reading or parsing fails, it returns a fresh list of five built-in
 * packages. The cache stays empty in that case, so the resource is read again on the next call.
 */
package com.alsato.boost.batterysaver.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.batterysaver.model.PackageName;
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

    private static final ThinkLog logger = ThinkLog.getLogger(RecommendedLockApps.class);
    @SuppressLint("StaticFieldLeak")
    private static RecommendedLockApps instance;
    private Context context;
    /**
     * After the first successful load, the same list instance is returned to every caller.
     */
    private List<PackageName> recommendedApps;

    private RecommendedLockApps(final Context context) {
        this.context = context.getApplicationContext();
        recommendedApps = new ArrayList<>();
    }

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

    private static List<PackageName> getDefaultApps() {
        List<PackageName> result = new ArrayList<>();
        result.add(new PackageName("com.facebook.katana"));
        result.add(new PackageName("com.tencent.mm"));
        result.add(new PackageName("com.whatsapp"));
        result.add(new PackageName("com.facebook.orca"));
        result.add(new PackageName("com.tencent.mobileqq"));
        return result;
    }

    public final List<PackageName> getRecommendedApps() {
        if (!CollectionUtils.isEmpty(recommendedApps)) {
            return recommendedApps;
        }

        BufferedReader br = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.a);
            br = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are rejoined with newlines; the JSON parse does not depend on line breaks.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray packageArray = jsonObject.getJSONArray("apps");
            int count = packageArray.length();
            for (int i = 0; i < count; i++) {
                String packageName = packageArray.getString(i);
                // Empty strings in the array are skipped, so an array holding only empty strings
                // falls through to the defaults.
                if (!TextUtils.isEmpty(packageName)) {
                    recommendedApps.add(new PackageName(packageName));
                }
            }

            if (CollectionUtils.isEmpty(recommendedApps)) {
                logger.debug("Get empty apps from json file");
                return getDefaultApps();
            }

            return recommendedApps;

        } catch (JSONException | IOException e) {
            logger.error("Get recommend to lock apps from json file failed", e);
            // Clearing drops names added before a parse error partway through the array, so a
            // partial list is never cached.
            recommendedApps.clear();
            return getDefaultApps();
        } finally {
            // Closes the reader on every path, including both returns inside the try.
            IoUtils.closeQuietly(br);
        }

    }

}
