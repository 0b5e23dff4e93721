/*
 * Loads a list of apps from a JSON raw resource and turns each package name into an AppInfo,
 * looking up its uid through NetworkMonitor. A single process-wide instance keeps the parsed list,
 * so loadApps reads the resource only until a non-empty list has been cached. When the resource
 * cannot be read, is malformed or yields no names, a hard-coded default list is returned instead.
 */
package com.alsato.boost.networkanalysis.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.networkanalysis.model.AppInfo;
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

/**
 * 从资源文件读取推荐的App列表。
 * 文件的格式：
 * <p>
 * {
 * "apps":[
 * "com.whatsapp",
 * "com.android.chrome"
 * ]
 * }
 * </p>
 */
public class RecommendedAppsLoader
{
    private static final ThinkLog log = ThinkLog.fromClass(RecommendedAppsLoader.class);

    @SuppressLint("StaticFieldLeak")
    private static RecommendedAppsLoader instance;

    /**
     * Only the first context passed is used. The constructor keeps its application context, so the
     * singleton holds no activity.
     */
    public static RecommendedAppsLoader getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (RecommendedAppsLoader.class)
            {
                if (instance == null)
                {
                    instance = new RecommendedAppsLoader(context);
                }
            }
        }

        return instance;
    }

    private Context context;
    private List<AppInfo> apps;

    private RecommendedAppsLoader(Context context)
    {
        this.context = context.getApplicationContext();
        this.apps = new ArrayList<>();
    }

    /**
     * Returns the cached list once it holds entries. The list from buildDefaultApps is never
     * stored, so after a fallback each call reads and parses the resource again.
     */
    final List<AppInfo> loadApps()
    {
        if (!CollectionUtils.isEmpty(apps))
        {
            // 已加载过的列表
            return apps;
        }

        BufferedReader reader = null;
        try
        {
            // open raw resource
            InputStream inputStream = context.getResources().openRawResource(R.raw.g);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // read lines
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined back together with newlines before parsing, and the JSON parser
                // ignores that whitespace.
                buffer.append(line).append("\n");
            }

            // parse json
            JSONObject object = new JSONObject(buffer.toString());
            // A missing "apps" key or a root that is not an object throws JSONException, which
            // leads to the defaults.
            JSONArray array = object.getJSONArray("apps");
            int len = array.length();
            for (int i = 0; i < len; i++)
            {
                String name = array.getString(i);
                // Empty entries are skipped, so an array of an empty string and com.whatsapp
                // yields one AppInfo.
                if (!TextUtils.isEmpty(name))
                {

                    AppInfo info = new AppInfo(name);
                    info.uid = NetworkMonitor.getInstance(this.context).getUidByPackage(name);
                    apps.add(info);
                }
            }

            if (CollectionUtils.isEmpty(apps))
            {
                log.debug("Get empty apps from json file");
                return buildDefaultApps();
            }
            else
            {
                return this.apps;
            }
        }
        catch (JSONException | IOException e)
        {
            log.error("Get recommend to lock apps from json file failed", e);
            // Drops the entries added before the failure, so a partly filled list is not returned
            // as cached on the next call.
            apps.clear();

            return buildDefaultApps();
        }
        finally
        {
            // Closes the reader on every return path, including both fallbacks.
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Builds a new list on each call and looks up each uid again through NetworkMonitor. The
     * result is not written to the cached field.
     */
    private List<AppInfo> buildDefaultApps()
    {
        List<AppInfo> apps = new ArrayList<>();

        AppInfo app = new AppInfo("com.facebook.katana");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.facebook.katana");
        apps.add(app);

        app = new AppInfo("com.tencent.mm");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.tencent.mm");
        apps.add(app);

        app = new AppInfo("com.whatsapp");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.whatsapp");
        apps.add(app);

        app = new AppInfo("com.tencent.mm");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.tencent.mm");
        apps.add(app);

        app = new AppInfo("com.facebook.orca");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.facebook.orca");
        apps.add(app);

        app = new AppInfo("com.tencent.mobileqq");
        app.uid = NetworkMonitor.getInstance(context).getUidByPackage("com.tencent.mobileqq");
        apps.add(app);

        return apps;
    }

}
