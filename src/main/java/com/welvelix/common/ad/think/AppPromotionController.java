/*
 * Fetches a list of cross-promoted apps from a server, caches it in preferences, and handles what
 * happens when the user opens one of them. One shared instance holds the application context, a
 * preference store and a PromotionConfig, which ThinkAdProvider.setConfig must supply before any
 * refresh or open; without it a refresh returns quietly. Refreshes run on background threads, are
 * skipped for 24 hours after a successful fetch or a 304 reply, and report back to a
 * PromotionListener on the UI thread. Two preference lists are kept apart: PromotionApps holds the
 * server's catalogue, while PromotedApps records clicked packages with timestamps, which
 * isRecentlyPromoted and the install receiver match for two hours.
 */
package com.welvelix.common.ad.think;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.welvelix.ads.core.StringIds;
import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThreadHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.ThemeRes;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.common.util.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPromotionController {
    /**
     * Sent as the last_version_tag value until a server reply has stored a real tag.
     */
    public final static String defaultVersionTag = null;

    static final ThinkLog logger = ThinkLog.forTag("ThinkAdController");
    private static AppPromotionController instance;
    /**
     * Application context from the first getInstance call; later calls ignore the context they
     * pass.
     */
    public Context context;
    /**
     * Holds every cached value: catalogue, click records, version tag, region, highlight flag,
     * advertising id cache and the server override.
     */
    public PreferenceStore prefs;
    /**
     * Null until ThinkAdProvider.setConfig runs; refreshPromotionApps returns early while it is
     * null, and openPromotedApp needs it set.
     */
    PromotionConfig config;

    private AppPromotionController(Context context) {
        this.context = context;
        prefs = new PreferenceStore("AppRecommend");
    }

    /**
     * Creates the singleton lazily under a class lock and keeps only the application context, so
     * the static instance holds no activity.
     */
    public static AppPromotionController getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPromotionController.class) {
                if (instance == null) {
                    instance = new AppPromotionController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Prunes expired click records and then refreshes, off the caller's thread;
     * refreshPromotionApps starts a second thread for the network call, so the listener fires
     * later on the UI thread.
     */
    public final void refreshAsync(final PromotionListener listener) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                removeExpiredPromotedApps(getInstance(AppPromotionController.this.context));
                getInstance(AppPromotionController.this.context).refreshPromotionApps(listener);
            }
        }).start();
    }

    /**
     * Builds a PromotionApp from one catalogue entry, or returns null when the promotion type is
     * not 1 or 2, when a field read with getString is missing, or when there is neither a landing
     * URL nor a package name.
     */
    private PromotionApp parseApp(JSONObject jsonObject) {
        PromotionApp app = null;

        try {
            int promotionType = jsonObject.getInt("promotion_type");
            if (promotionType != 1 && promotionType != 2) {
                logger.info("Unknown promotion type " + promotionType);
                return null;
            }

            app = new PromotionApp();
            app.packageName = jsonObject.getString("package_name");
            app.displayName = jsonObject.getString("display_name");
            app.promotionText = jsonObject.getString("promotion_text");
            app.description = jsonObject.optString("description");
            app.appIconUrl = jsonObject.getString("app_icon_url");
            app.promotionPicUrl = jsonObject.getString("promotion_pic_url");
            app.landingUrl = jsonObject.optString("landing_url");
            // Without a landing URL, a web market link to the package is built so the app still
            // has something to open.
            if (TextUtils.isEmpty(app.landingUrl)) {
                if (TextUtils.isEmpty(app.packageName)) {
                    logger.debug("Both click url and package name is null");
                    return null;
                }
                String utmSource = "GalleryVaultApp";
                app.landingUrl = MarketHelper.buildMarketUrl(MarketHelper.MarketType.WEB, app.packageName, utmSource, "AppPromotion", "ExternalCrossPromotion");
            }

            app.weight = jsonObject.optInt("weight", 1);
            app.maxShowTimes = jsonObject.optInt("max_show_times", -1);
            app.actionText = context.getString(StringIds.Labels.get_it);
            // The installed flag is a snapshot taken at parse time; filterUninstalled and
            // openPromotedApp both rely on it.
            app.installed = AndroidUtils.isAppInstalled(context, app.packageName);
            if (jsonObject.has("launcher_activity")) {
                app.launcherActivity = jsonObject.getString("launcher_activity");
            }

        } catch (JSONException e) {
            logger.error("JSONException", e);
            // A partially parsed app is discarded
            app = null;
        }

        return app;
    }

    /**
     * Reads at most the first 20 cached entries and drops any that parseApp rejects, so the result
     * can be shorter; an empty or unreadable cache gives an empty list.
     */
    public final List<PromotionApp> getPromotionApps() {
        List<PromotionApp> appList = new ArrayList();
        try {
            JSONArray appJsonArray = new JSONArray(prefs.getString(context, "PromotionApps", "[]"));
            for (int i = 0; i < appJsonArray.length() && i < 20; i++) {
                PromotionApp app = parseApp(appJsonArray.getJSONObject(i));
                if (app != null) {
                    appList.add(app);
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }

        // Starts a background refresh with no listener, so new server data shows up on a later
        // call, not in this result.
        refreshPromotionApps(null);
        return appList;
    }

    /**
     * Null in gives null out; otherwise a new list of the apps whose parse-time installed flag is
     * false, in the original order.
     */
    public static List<PromotionApp> filterUninstalled(List<PromotionApp> appList) {
        if (appList == null) {
            return null;
        }

        List<PromotionApp> uninstalledApps = new ArrayList();
        for (PromotionApp app : appList) {
            if (!app.installed) {
                uninstalledApps.add(app);
            }
        }
        return uninstalledApps;
    }

    // Picks one app at random, each app's chance proportional to its weight
    public static PromotionApp pickAppByWeight(List<PromotionApp> appList) {
        if (appList == null) {
            return null;
        }

        int totalWeight = 0;

        for (PromotionApp app : appList) {
            totalWeight += app.weight;
            logger.detail("Weight of " + app.displayName + ": " + app.weight);
        }

        // Draws a number from 1 to 1000 and walks the running share of weight scaled to 1000.
        // Example: weights 1 and 3 give thresholds round(1000*1/4)=250 and 1000, so draws 1 to 250
        // pick the first app and 251 to 1000 the second.
        int randomNumber = new Random().nextInt(1000) + 1;
        logger.detail("Random Number for filterAppsByPercentage:" + randomNumber);
        int accumulated = 0;
        for (PromotionApp app : appList) {
            accumulated += app.weight;
            // The last app's share is total over total, so its threshold is 1000 and with a
            // positive total it catches any draw the others miss; with an empty list or all
            // weights zero nothing matches and null is returned.
            double percentageAccumulated = (double) (accumulated * 1000) * 1.0 / (double) totalWeight;
            int percentageAccumulatedBaseOn1000 = (int) Math.round(percentageAccumulated);
            logger.detail("PercentageAccumulatedBaseOn1000 of " + app.displayName + ": " + percentageAccumulatedBaseOn1000);
            if (randomNumber <= percentageAccumulatedBaseOn1000) {
                logger.detail("Return " + app.displayName);
                return app;
            }
        }

        return null;
    }

    /**
     * Posts onSuccess to the UI thread; a null listener is simply skipped.
     */
    private void notifyListener(PromotionListener listener) {
        if (listener == null) {
            return;
        }

        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * Returns the advertising id, asking Play services again only when no id is cached, when the
     * cache time is not in the past (the clock moved back), or when the cache is at least
     * 432000000 ms (five days) old. If the lookup fails or gives no id, the earlier cached value,
     * possibly null, is returned. The lookup blocks, so it is called only from the refresh worker
     * thread.
     */
    private String getAdvertisingId() {
        long currentTime = System.currentTimeMillis();
        long guidCachedTime = prefs.getLong(context, "last_cache_guid_time", 0L);
        String guid = prefs.getString(context, "cached_guid", null);
        if (TextUtils.isEmpty(prefs.getString(context, "cached_guid", null))
                || guidCachedTime >= currentTime
                || currentTime - guidCachedTime >= 432000000L) {
            try {
                AdvertisingIdClient.Info info
                        = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String advertisingId = info != null ? info.getId() : null;
                if (advertisingId != null) {
                    prefs.putString(context, "cached_guid", advertisingId);
                    prefs.putLong(context, "last_cache_guid_time", System.currentTimeMillis());
                    guid = advertisingId;
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                logger.error("error in get gaid ", e);
            } catch (Exception e) {
                logger.error("unknown error in get gaid ", e);
            }
        }
        return guid;
    }

    /**
     * Fetches the catalogue unless config is unset or the last refresh was under 86400000 ms (24
     * hours) ago. Example: a refresh at 10:00 and a call at 15:00 skip the fetch and report
     * success; a stored time later than now counts as stale, so a clock moved back forces a fetch.
     */
    public final void refreshPromotionApps(final PromotionListener listener) {
        if (config == null) {
            // Returns without calling the listener, so a caller waiting on it gets no callback at
            // all.
            logger.debug("AppPromotionController has not be initialized!");
            return;
        }

        long lastRefreshedTime = prefs.getLong(context, "RefreshedTimeStamp", 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastRefreshedTime && currentTime - lastRefreshedTime < 86400000L) {
            logger.notice("Last refresh time is within cache period, no need to do refresh.");
            notifyListener(listener);
            return;
        }

        logger.trace("Refresh promotion apps from server");

        new Thread(new Runnable() {
            @Override
            public final void run() {
                String gaid = getAdvertisingId();
                String language = LocaleUtils.getLocale().getLanguage() + "" + LocaleUtils.getLocale().getCountry();
                Uri.Builder builder = Uri.parse(getPromotionAppsUrl(AppPromotionController.this)).buildUpon()
                        .appendQueryParameter("product_code", UrlUtils.encode(config.getProductCode()))
                        .appendQueryParameter("region", UrlUtils.encode(config.getRegion()))
                        .appendQueryParameter("last_version_tag", UrlUtils.encode(prefs.getString(context, "VersionTag", AppPromotionController.this.defaultVersionTag)))
                        .appendQueryParameter("device_uuid", UrlUtils.encode(AndroidUtils.getAndroidId(context)))
                        .appendQueryParameter("language", UrlUtils.encode(language))
                        .appendQueryParameter("device_model", UrlUtils.encode(Build.MODEL))
                        .appendQueryParameter("os_version", UrlUtils.encode(Build.VERSION.RELEASE))
                        .appendQueryParameter("app_version", UrlUtils.encode(config.getAppVersion()))
                        .appendQueryParameter("app_version_code", String.valueOf(config.getAppVersionCode()));
                // The advertising id is Base64-encoded and sent as taid only when one is
                // available.
                if (!TextUtils.isEmpty(gaid)) {
                    String token = gaid;
                    builder.appendQueryParameter("taid", UrlUtils.encode(Base64.encodeToString((token).getBytes(), 0)));
                }

                Uri uri = builder.build();
                logger.detail("get promotion apps data of url: " + uri.toString());
                Request request = new Request.Builder().url(uri.toString()).build();
                OkHttpClient client = new OkHttpClient();
                try {
                    Response response = client.newCall(request).execute();
                    JSONObject jsonObject;

                    // 304 keeps the cached catalogue, restarts the 24-hour window and reports
                    // success.
                    if (response.code() == 304) {
                        logger.notice("Promotion apps not modified");
                        AppPromotionController.saveRefreshedTimestamp(AppPromotionController.this, System.currentTimeMillis());
                        notifyListener(listener);
                        return;
                    }

                    // Any code outside 200 to 299 fails at once; a 2xx other than 200 falls into
                    // the block below, which reads an error_code from the body and reports
                    // failure.
                    if (response.code() < 200 || response.code() >= 300) {
                        AppPromotionController.notifyFailure(AppPromotionController.this, listener, "response not successful");
                        return;
                    }

                    if (response.code() != 200) {
                        logger.debug("Get promotion apps from server failed, response.code()= " + response.code());

                        try {
                            ResponseBody responseBody = response.body();
                            // A missing body ends the call here without any listener callback.
                            if (responseBody == null) {
                                logger.debug("ResponseBody is null");
                                return;
                            }

                            jsonObject = new JSONObject(responseBody.string());
                            int errorCode = jsonObject.getInt("error_code");
                            logger.debug("Get promotion apps failed, errorCode: " + errorCode);
                            AppPromotionController.notifyFailure(AppPromotionController.this, listener, "Error Code: " + errorCode);
                            return;
                        } catch (JSONException e) {
                            logger.error("JSONException when get promotion apps", e);
                            AppPromotionController.notifyFailure(AppPromotionController.this, listener, e.getMessage());
                            return;
                        } catch (IllegalStateException e) {
                            logger.error("IllegalStateException when get promotion apps", e);
                            AppPromotionController.notifyFailure(AppPromotionController.this, listener, e.getMessage());
                            return;
                        }
                    }

                    logger.notice("Get promotion apps succeeded");

                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            logger.debug("ResponseBody is null");
                            return;
                        }

                        jsonObject = new JSONObject(responseBody.string());
                        String versionTag = jsonObject.getString("version_tag");
                        String region = jsonObject.getString("region");
                        JSONArray promotionApps = jsonObject.getJSONArray("promotion_apps");
                        // An empty promotion_apps array leaves the old cache and its timestamp
                        // untouched, so the next call fetches again.
                        if (promotionApps != null && promotionApps.length() > 0) {
                            boolean highlight = AppPromotionController.this.saveRefreshedApps(promotionApps, versionTag, region);
                            // Subscribers on the default EventBus hear only about lists that add a
                            // package; a reordered or shrunk list posts nothing.
                            if (highlight) {
                                EventBus.getDefault().post(new AppPromotionController.PromotionsUpdatedEvent());
                            }
                        }

                        notifyListener(listener);
                        return;
                    } catch (JSONException e) {
                        logger.error("JSONException when get promotion apps", e);
                        AppPromotionController.notifyFailure(AppPromotionController.this, listener, e.getMessage());
                        return;
                    } catch (IllegalStateException e) {
                        logger.error("IllegalStateException when get promotion apps", e);
                        AppPromotionController.notifyFailure(AppPromotionController.this, listener, e.getMessage());
                        return;
                    }
                } catch (IOException e) {
                    logger.error("==> onFailure, get promotion apps from server failed", e);
                    AppPromotionController.notifyFailure(AppPromotionController.this, listener, e.getMessage());
                    return;
                }
            }
        }).start();
    }

    // Returns true if the new list holds a package that was not cached before
    private boolean saveRefreshedApps(JSONArray promotionApps, String versionTag, String region) {
        // The highlight value starts from what is stored (true when never stored) and this method
        // only ever raises it.
        boolean highlight = prefs.getBoolean(context, "Highlight", true);
        Set<String> existedPackageNames = new HashSet();

        try {
            // An unreadable old cache leaves the set empty, so every named package in the new list
            // then counts as new.
            JSONArray appJsonArray = new JSONArray(prefs.getString(context, "PromotionApps", "[]"));
            for (int i = 0; i < appJsonArray.length(); i++) {
                JSONObject jsonObject = appJsonArray.getJSONObject(i);
                if (jsonObject.has("package_name")) {
                    existedPackageNames.add(jsonObject.getString("package_name"));
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }

        boolean hasNewApp = false;
        try {
            // Example: cached a and b, new list b and c; c is unknown, so the method returns true.
            // Entries without package_name are skipped.
            for (int i = 0; i < promotionApps.length(); i++) {
                JSONObject jsonObject = promotionApps.getJSONObject(i);
                if (jsonObject.has("package_name")) {
                    String packageName = jsonObject.getString("package_name");
                    if (!existedPackageNames.contains(packageName)) {
                        highlight = true;
                        hasNewApp = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }

        // The whole catalogue, timestamp, version tag and region are replaced even when no package
        // is new.
        prefs.putString(context, "PromotionApps", promotionApps.toString());
        prefs.putLong(context, "RefreshedTimeStamp", System.currentTimeMillis());
        prefs.putString(context, "VersionTag", versionTag);
        prefs.putString(context, "Region", region);
        prefs.putBoolean(context, "Highlight", highlight);
        return hasNewApp;
    }

    // A package counts as recently promoted for two hours after its promotion was clicked
    public final boolean isRecentlyPromoted(String packageName) {
        boolean isRecentlyPromoted = false;

        try {
            JSONArray promotedAppsJson = new JSONArray(prefs.getString(context, "PromotedApps", "[]"));

            // Only the first record with that package name is checked; a matching record without a
            // timestamp throws, which is caught and gives false.
            for (int i = 0; i < promotedAppsJson.length(); i++) {
                JSONObject jsonObject = promotedAppsJson.getJSONObject(i);
                if (jsonObject.has("package_name")) {
                    String packageName1 = jsonObject.getString("package_name");
                    if (packageName1.equals(packageName)) {
                        long promotedTime = jsonObject.getLong("timestamp");
                        // A timestamp later than now gives a negative difference and also counts
                        // as recent.
                        if (System.currentTimeMillis() - promotedTime <= 7200000L) {
                            isRecentlyPromoted = true;
                        }
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }

        return isRecentlyPromoted;
    }

    /**
     * Copies the array in order, leaving out the given positions; returns null if reading an
     * element fails, and callers then keep the stored list as it was.
     */
    static JSONArray withoutIndices(JSONArray jsonArray, Set<Integer> excludedIndices) {
        try {
            JSONArray newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!excludedIndices.contains(i)) {
                    newJsonArray.put(jsonArray.get(i));
                }
            }
            return newJsonArray;
        } catch (JSONException e) {
            logger.error("JSONException", e);
            return null;
        }
    }

    /**
     * Installed apps are launched and counted as launches; all others are counted as clicks, get a
     * timestamped record in PromotedApps for the install receiver, and are sent to their landing
     * URL or market page.
     */
    public final void openPromotedApp(final Context context, PromotionApp promotedApp) {
        boolean jumpPlayStoreDefault;
        if (promotedApp.installed) {
            AnalyticsManager.getInstance().sendEvent("cross_promotion_launch", new AnalyticsManager.ParamsBuilder()
                    .put("package_name", promotedApp.packageName).params);
            ComponentName componentName = null;
            // A launcher activity from the catalogue wins; otherwise the first activity that
            // resolves the package's launch intent is used, and when neither exists nothing is
            // started.
            if (!TextUtils.isEmpty(promotedApp.launcherActivity)) {
                componentName = new ComponentName(promotedApp.packageName, promotedApp.launcherActivity);
            } else {
                String packageName = promotedApp.packageName;
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                String launcherActivity = null;
                if (launchIntent != null) {
                    List<ResolveInfo> resolveInfoList = queryActivities(packageManager, launchIntent);
                    if (resolveInfoList != null && resolveInfoList.size() > 0) {
                        ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
                        if (activityInfo != null) {
                            launcherActivity = activityInfo.name;
                        }
                    }
                }

                if (!TextUtils.isEmpty(launcherActivity)) {
                    componentName = new ComponentName(promotedApp.packageName, launcherActivity);
                }
            }

            if (componentName != null) {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.addFlags(268435456);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    logger.error("Error when open promoted app " + promotedApp.packageName, e);
                }
            }
        } else {
            AnalyticsManager.getInstance().sendEvent("cross_promotion_click", new AnalyticsManager.ParamsBuilder()
                    .put("package_name", promotedApp.packageName).params);
            if (!TextUtils.isEmpty(promotedApp.packageName)) {
                String packageName = promotedApp.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        // A record is appended even if the package already has one; the expiry
                        // pass and the install receiver trim the list later.
                        JSONArray promotedAppsJson = new JSONArray(prefs.getString(this.context, "PromotedApps", "[]"));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("package_name", packageName);
                        jsonObject.put("timestamp", System.currentTimeMillis());
                        promotedAppsJson.put(jsonObject);
                        prefs.putString(this.context, "PromotedApps", promotedAppsJson.toString());
                    } catch (JSONException e) {
                        logger.error("JSONException", e);
                    }
                }
            }

            // The config's browser setting is inverted into the redirect activity's default of
            // going to the Play Store.
            jumpPlayStoreDefault = !config.shouldUseBrowser();
            if (!TextUtils.isEmpty(promotedApp.landingUrl)) {
                logger.detail("Click url for " + promotedApp.packageName + ": " + promotedApp.landingUrl);
                Intent intent = new Intent(context, MarketUrlRedirectActivity.class);
                intent.putExtra("OriginalUrl", promotedApp.landingUrl);
                intent.putExtra("AppName", promotedApp.displayName);
                intent.putExtra("JumpPlayStoreDefault", jumpPlayStoreDefault);
                intent.addFlags(268435456);
                context.startActivity(intent);
                // The fade transition applies only when the caller passed an Activity; other
                // contexts start without it.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(ThemeRes.Anim.fade_in, ThemeRes.Anim.fade_out);
                }
            } else if (!TextUtils.isEmpty(promotedApp.packageName)) {
                // Reached only with no landing URL but a package name, opening the market directly
                // with the product code passed along.
                logger.detail("No click url of " + promotedApp.packageName);
                MarketHelper.openMarket(context, promotedApp.packageName, config.getProductCode(), "AppPromotion", "ExternalCrossPromotion", jumpPlayStoreDefault);
            }
        }
    }

    /**
     * Any exception from the package manager is logged and turned into null, which the launch path
     * treats as no activity found.
     */
    private static List<ResolveInfo> queryActivities(PackageManager pm, Intent intent) {
        List<ResolveInfo> resolveInfoList = null;

        try {
            resolveInfoList = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            logger.error("Exception happens when queryIntentActivities", e);
        }

        return resolveInfoList;
    }

    /**
     * Drops click records that lack a timestamp or are over 7200000 ms (two hours) old, the same
     * window isRecentlyPromoted uses; it runs at the start of each refreshAsync. Example: a record
     * from three hours ago is removed, one from an hour ago stays.
     */
    static void removeExpiredPromotedApps(AppPromotionController controller) {
        Set<Integer> expiredIndex = new HashSet();

        try {
            JSONArray appsJsonArray = new JSONArray(controller.prefs.getString(controller.context, "PromotedApps", "[]"));
            long now = System.currentTimeMillis();

            for (int i = 0; i < appsJsonArray.length(); i++) {
                JSONObject jsonObject = appsJsonArray.getJSONObject(i);
                if (!jsonObject.has("timestamp")) {
                    expiredIndex.add(i);
                } else {
                    long lastShowupTimestamp = jsonObject.getLong("timestamp");
                    if (now - lastShowupTimestamp > 7200000L) {
                        expiredIndex.add(i);
                    }
                }
            }

            if (expiredIndex.size() > 0) {
                JSONArray newProMotedAppsJsonArray = withoutIndices(appsJsonArray, expiredIndex);
                if (newProMotedAppsJsonArray != null) {
                    controller.prefs.putString(controller.context, "PromotedApps", newProMotedAppsJsonArray.toString());
                }
            }
        } catch (JSONException e) {
            logger.error("JSONException", e);
        }
    }

    /**
     * Points the promotion server at another base URL (e.g. a server on this machine); null goes
     * back to the default servers.
     */
    public final void setServerBaseUrl(String baseUrl) {
        prefs.putString(context, "ServerBaseUrl", baseUrl);
    }

    /**
     * A stored override wins; when it is null or empty, the config's test flag picks one of the
     * two built-in servers. The path is appended directly, so a base ending in a slash yields a
     * double slash.
     */
    static String getPromotionAppsUrl(AppPromotionController controller) {
        String promoteBaseUrl = controller.prefs.getString(controller.context, "ServerBaseUrl", null);
        if (TextUtils.isEmpty(promoteBaseUrl)) {
            promoteBaseUrl = controller.config.isTestEnvironment() ? "https://apptest.promo-api.example/api" : "https://promote.promo-api.example/api";
        }
        return promoteBaseUrl + "/promotion/promotion_apps";
    }

    /**
     * Used on a 304 reply to restart the 24-hour cache window without rewriting the catalogue.
     */
    static void saveRefreshedTimestamp(AppPromotionController controller, long timestamp) {
        controller.prefs.putLong(controller.context, "RefreshedTimeStamp", timestamp);
    }

    /**
     * Posts onFailure with the message to the UI thread; a null listener gets no callback.
     * Messages taken from getMessage may be null.
     */
    static void notifyFailure(AppPromotionController controller, PromotionListener listener, String error) {
        if (listener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    listener.onFailure(error);
                }
            });
        }
    }

    /**
     * One parsed catalogue entry. The constructor gives weight and maxShowTimes the same defaults
     * parseApp uses when the JSON omits them; parseApp never sets active or pinned.
     */
    public static final class PromotionApp {
        public String actionText;
        public String appIconUrl;
        public String description;
        public String displayName;
        public boolean installed;
        public int maxShowTimes;
        public String packageName;
        public boolean pinned;
        public String promotionPicUrl;
        public String promotionText;
        public String landingUrl;
        public boolean active;
        public int weight;
        public String launcherActivity;

        public PromotionApp() {
            active = true;
            pinned = false;
            weight = 1;
            maxShowTimes = -1;
        }
    }

    /**
     * Posted on the default EventBus after a refresh stores a list with a package the previous
     * cache lacked.
     */
    public static final class PromotionsUpdatedEvent {
    }

    /**
     * Callbacks arrive on the UI thread; onSuccess also fires when a refresh is skipped by the
     * cache window or answered with 304.
     */
    public interface PromotionListener {
        void onSuccess();

        void onFailure(String error);
    }
}
