/*
 * Wraps a JSON object with a ConfigResolver and forwards every typed getter to it, passing its own
 * JSON as the lookup context. Nested objects and arrays come back wrapped with the same resolver,
 * so key resolution by language applies at every depth.
 */
package com.welvelix.common.config;

import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

public final class ConfigObject {
    public JSONObject json;
    private ConfigResolver resolver;

    public ConfigObject(JSONObject json, ConfigResolver resolver) {
        this.json = json;
        this.resolver = resolver;
    }

    public final boolean hasKey(String key) {
        return this.json.has(key);
    }

    public final String getStringOrDefault(String key, String defaultValue) {
        return this.resolver.getString(this.json, key, defaultValue);
    }

    /**
     * The value is read as a string first, then matched as YES or NO ignoring case; any other text
     * gives the default.
     */
    public final boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return this.resolver.getBoolean(this.json, key, defaultValue);
    }

    public final int getIntOrDefault(String key, int defaultValue) {
        return this.resolver.getInt(this.json, key, defaultValue);
    }

    /**
     * Unlike getLong, this reads a duration string such as "5m" and returns it in milliseconds
     * (300000); text that cannot be parsed gives the default.
     */
    public final long getLongOrDefault(String key, long defaultValue) {
        return this.resolver.getLongOrDefault(this.json, key, defaultValue);
    }

    public final boolean getBooleanByKeys(String... keys) {
        return this.resolver.getBooleanByKeys(this.json, keys);
    }

    /**
     * There is no caller default here: a value the resolver cannot find or convert gives 0.
     */
    public final long getLong(String key) {
        return this.resolver.getLong(this.json, key);
    }

    public final ConfigArray getArray(String key) {
        return this.resolver.getArray(this.json, key);
    }

    public final ConfigObject getObject(String key) {
        return this.resolver.getObject(this.json, key);
    }

    public final List<Pair<String, Long>> getLongPairs(String key) {
        return this.resolver.getLongPairs(this.json, key);
    }

    public final String[] getStringArray(String key) {
        return this.resolver.getStringArray(this.json, key);
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
