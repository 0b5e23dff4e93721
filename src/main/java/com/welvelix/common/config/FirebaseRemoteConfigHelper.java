package com.welvelix.common.config;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.internal.e.dm;
import com.google.android.gms.internal.e.dq;
import com.google.android.gms.internal.e.dx;
import com.google.android.gms.internal.e.dy;
import com.google.android.gms.internal.e.ec;
import com.welvelix.common.ThinkLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public final class FirebaseRemoteConfigHelper {
    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt(""));
    @SuppressLint("StaticFieldLeak")
    private static com.google.firebase.remoteconfig.a_2 firebaseConfig;
    private static boolean developerMode;
    private static boolean developerModeOverride;
    private static RefreshListener listener;
    private static volatile boolean initialized = false;
    private static volatile long lastRefreshTime = 0;
    private static HashSet<String> testKeys = null;

    public static void initialize(int defaultResId, RefreshListener listener) {
        FirebaseRemoteConfigHelper.listener = listener;

        firebaseConfig = com.google.firebase.remoteconfig.a_2.a();

        if (firebaseConfig != null) {

            com.google.firebase.remoteconfig.g.a_2 builder = new com.google.firebase.remoteconfig.g.a_2();
            builder.a = developerModeOverride;
            builder.b = 10L;
            builder.c = 1L;
            com.google.firebase.remoteconfig.g configSettings = new com.google.firebase.remoteconfig.g(builder, (byte) 0);
            dx settingsStorage = firebaseConfig.h;
            synchronized (settingsStorage.d) {
                settingsStorage.c.edit().putBoolean("is_developer_mode_enabled", configSettings.a)
                        .putLong("fetch_timeout_in_seconds", configSettings.b)
                        .putLong("minimum_fetch_interval_in_seconds", configSettings.c).apply();
            }
            if (configSettings.a) {
                Logger.getLogger(com.google.android.gms.internal.e.h.class.getName()).setLevel(Level.CONFIG);
            }
        }


        com.google.firebase.remoteconfig.a_2 db = firebaseConfig;
        Map<String, String> defaults = ec.a(db.b, defaultResId);
        try {
            dq fetch = dq.a().a(defaults).a();
            dm defaultsCache = db.f;
            defaultsCache.a(fetch);
            defaultsCache.a(fetch, false);
        } catch (JSONException var7) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", var7);
        }

        initialized = true;

        if (FirebaseRemoteConfigHelper.listener != null) {
            FirebaseRemoteConfigHelper.listener.onActivated();
        }
        fetchConfig();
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
            String value = firebaseConfig.a(key);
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

        dy process = firebaseConfig.g;

        Long valueFromLocal = dy.a(process.d, key);
        Long longVal;
        if (valueFromLocal != null) {
            longVal = valueFromLocal;
        } else {
            Long valueFromDefault = dy.a(process.e, key);
            longVal = valueFromDefault;
        }

        if (longVal != null) {
            return longVal;
        }
        return 0;
    }

    private static JSONArray getJsonArray(String key) {
        if (!isReady()) {
            LOG.detail("Frc is not ready. Key:" + key);
        } else {
            key = decorateTestKeyIfNeeded(key);
            String value = firebaseConfig.a(key);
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
        if (value <= 0) {
            value = getLong("");
        }
        return value;
    }

    static void fetchConfig() {
        firebaseConfig.b().a(new com.google.android.gms.e.c_2<Boolean>() {
            @Override
            public final void a(com.google.android.gms.e.h<Boolean> task) {
                if (task.b()) {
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
