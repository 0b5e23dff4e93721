/*
 * Reads string, string-array and long settings from a primary config object, switching to the
 * fallback config for keys the primary lacks whenever a fallback is present.
 */
package com.welvelix.common.ad;

import com.welvelix.common.config.ConfigObject;

public final class AdConfigReader {
    ConfigObject primary;
    ConfigObject fallback;

    public AdConfigReader(ConfigObject primary, ConfigObject fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    public final String getString(String key) {
        // The primary is always dereferenced, so it must be non-null. With a null fallback, a key
        // missing from the primary still goes to the primary and yields its default.
        if (fallback != null && !primary.hasKey(key)) {
            return fallback.getStringOrDefault(key, null);
        }
        return primary.getStringOrDefault(key, null);
    }

    public final String[] getStringArray(String key) {
        if (fallback != null && !primary.hasKey(key)) {
            return fallback.getStringArray(key);
        }
        return primary.getStringArray(key);
    }

    public final long getLong(String key) {
        if (fallback != null && !primary.hasKey(key)) {
            return fallback.getLongOrDefault(key, 0L);
        }
        // Unlike the string getters, a missing key yields 0 rather than null, so a caller cannot
        // tell an absent key from a stored 0.
        return primary.getLongOrDefault(key, 0L);
    }
}
