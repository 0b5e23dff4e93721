/*
 * Holds one FirebaseRemoteConfig instance in static state and reads trimmed strings, longs and
 * JSON arrays from it. initialize must run first: it applies settings and default values, marks
 * the helper ready, fires onActivated, then fetches at once and every 12 hours. A successful
 * fetch-and-activate drops the cached test-key set and fires onRefreshed only when the version
 * value changes. In developer mode, keys listed in a JSON array config are read under a test_
 * prefix.
 */
package com.welvelix.common.config;

import android.annotation.SuppressLint;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvelix.common.ThinkLog;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class FirebaseRemoteConfigHelper {
    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt(""));
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig firebaseConfig;
    private static boolean developerMode;
    private static boolean developerModeOverride;
    private static RefreshListener listener;
    /**
     * Volatile because fetch completions and the Timer thread read and write these flags.
     */
    private static volatile boolean initialized = false;
    private static volatile long lastRefreshTime = 0;
    /**
     * Lazily built set of keys to prefix; null means it is rebuilt on next use.
     */
    private static HashSet<String> testKeys = null;

    public static void initialize(int defaultResId, RefreshListener listener) {
        FirebaseRemoteConfigHelper.listener = listener;

        firebaseConfig = FirebaseRemoteConfig.getInstance();

        if (firebaseConfig != null) {

            // The override flag is read only here, so setDeveloperModeOverride must be called
            // before initialize to take effect.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(developerModeOverride)
                    .setFetchTimeoutInSeconds(10L)
                    .setMinimumFetchIntervalInSeconds(1L)
                    .build();
            firebaseConfig.setConfigSettings(configSettings);
        }


        firebaseConfig.setDefaults(defaultResId);

        // Set before onActivated so listeners already see isReady as true.
        initialized = true;

        if (FirebaseRemoteConfigHelper.listener != null) {
            FirebaseRemoteConfigHelper.listener.onActivated();
        }
        fetchConfig();
        // Period 12 * 60 * 60 * 1000 = 43,200,000 ms; the first timed fetch comes one period
        // later, so the immediate fetch covers startup. Each initialize call starts another Timer.
        Timer schedulerTimer = new Timer();
        schedulerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                fetchConfig();
            }
        }, 12 * 60 * 60 * 1000L, 12 * 60 * 60 * 1000L);
    }

    public static void setDeveloperMode(boolean developerModeEnabled) {
        developerMode = developerModeEnabled;
    }

    public static void setDeveloperModeOverride(boolean value) {
        developerModeOverride = value;
    }

    // 开启后，对列在测试 Key 列表中的 Key 加上 test_ 前缀
    private static String decorateTestKeyIfNeeded(String key) {
        if (!developerMode) {
            return key;
        } else {
            if (testKeys == null) {
                // Assigned before the lookup so the nested decorateTestKeyIfNeeded call inside
                // getJsonArray sees a non-null set and returns its key unchanged instead of
                // recursing.
                testKeys = new HashSet<>();
                JSONArray testKeysJson = getJsonArray("com_TestKeys");
                if (testKeysJson == null) {
                    testKeysJson = getJsonArray("");
                }
                if (testKeysJson != null) {
                    for (int i = 0; i < testKeysJson.length(); i++) {
                        testKeys.add(testKeysJson.optString(i));
                    }
                }
            }
            if (testKeys != null && testKeys.contains(key)) {
                // Example: with the list holding a, key a is read as test_a.
                key = "test_" + key;
            }
            return key;
        }
    }

    public static String getString(String key) {
        if (!isReady()) {
            LOG.detail("Frc is not ready. Key:" + key);
            return null;
        } else {
            key = decorateTestKeyIfNeeded(key);
            String value = firebaseConfig.getString(key);
            if (value == null) {
                return null;
            }
            return value.trim();
        }
    }

    private static long getLong(String key) {
        if (!isReady()) {
            LOG.detail("Frc is not ready. Key:" + key);
            return 0;
        }

        key = decorateTestKeyIfNeeded(key);

        return firebaseConfig.getLong(key);
    }

    /**
     * Returns null when not ready or when the value does not parse as a JSON array; parse errors
     * are logged.
     */
    private static JSONArray getJsonArray(String key) {
        if (!isReady()) {
            LOG.detail("Frc is not ready. Key:" + key);
        } else {
            key = decorateTestKeyIfNeeded(key);
            String value = firebaseConfig.getString(key);
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                LOG.error(e);
            }
        }
        return null;
    }


    public static boolean isReady() {
        return firebaseConfig != null ? initialized : false;
    }


    public static long getDefaultLong() {
        long value = getLong("");
        // A second lookup is used when the first gives zero or less.
        if (value <= 0) {
            value = getLong("");
        }
        return value;
    }

    static void fetchConfig() {
        firebaseConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public final void onComplete(Task<Boolean> task) {
                // Runs asynchronously after the fetch; a failed fetch is only logged.
                if (task.isSuccessful()) {
                    LOG.detail("Fetch and activate succeeded");
                    onFrcRefreshed();
                } else {
                    LOG.detail("Fetch failed");
                }
            }
        });
    }

    public static void refresh() {
        if (!isReady()) {
            return;
        }


        if (firebaseConfig != null) {
            fetchConfig();
        }

    }

    /**
     * Synchronized because timer and manual fetch completions can overlap. lastRefreshTime holds
     * the version long, not a time: with 0 stored any result notifies; with 5 stored, 5 again
     * stays silent while 6 notifies and is stored.
     */
    private static synchronized void onFrcRefreshed() {
        LOG.detail("==> onFrcRefreshed");
        testKeys = null;
        long lastVersion = getLong("");

        if (lastRefreshTime <= 0 || lastRefreshTime != lastVersion) {
            lastRefreshTime = lastVersion;
            if (listener != null) {
                listener.onRefreshed();
            }
        }
    }

    public interface RefreshListener {
        void onActivated();

        void onRefreshed();
    }
}
