/*
 * Looks up values in JSON config objects, choosing the actual key through ConfigKeyResolver from
 * the requested key, the device language and the config name, then converts what it finds to the
 * requested type. The string, int and long getters convert through ValueConverter. The boolean and
 * duration getters take the string form and hand it to ConfigValueParser, which handles YES/NO,
 * weighted or ranged choices and time units. Objects and arrays that are found are wrapped in
 * ConfigObject and ConfigArray, and those wrappers share this resolver.
 */
package com.welvelix.common.config;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.util.LocaleUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigResolver {
    private String language;
    private ConfigValueParser valueParser;
    String configName;

    public ConfigResolver(ConfigValueParser valueParser, String configName) {
        this.valueParser = valueParser;
        this.configName = configName;
        // The language is captured once, in lower case, so a locale change after construction does
        // not affect this resolver.
        this.language = LocaleUtils.getLocale().getLanguage().toLowerCase();
    }

    private Object lookupValue(final JSONObject context, String key) {
        return lookupValueByKeys(context, new String[]{key});
    }

    private Object lookupValueByKeys(final JSONObject context, String[] keys) {
        // The checker lets the key resolver test candidate keys against this particular JSON
        // object; which candidate wins is decided inside ConfigKeyResolver.
        String resolvedKey = ConfigKeyResolver.resolveKey(new LanguageConfigKey(null, keys, language, configName), new ConfigKeyResolver.KeyChecker() {
            @Override
            public final boolean hasKey(String key) {
                return context.has(key);
            }
        });
        // A null or empty resolved key means that no candidate matched, so the lookup reports the
        // value as absent instead of reading the object.
        return TextUtils.isEmpty(resolvedKey) ? null : context.opt(resolvedKey);
    }

    public final String getString(JSONObject context, String key, String defaultValue) {
        String defaultValue2 = ValueConverter.asString(lookupValue(context, key));
        if (defaultValue2 != null) {
            return defaultValue2;
        }
        return defaultValue;
    }

    public final long getLong(JSONObject context, String key) {
        Long defaultValue = ValueConverter.asLong(lookupValue(context, key));
        if (defaultValue != null) {
            return defaultValue.longValue();
        }
        return 0;
    }

    public final int getInt(JSONObject context, String key, int defaultValue) {
        Integer defaultValue2 = ValueConverter.asInt(lookupValue(context, key));
        if (defaultValue2 != null) {
            return defaultValue2.intValue();
        }
        return defaultValue;
    }

    private JSONArray lookupArray(JSONObject context, String key) {
        Object object = lookupValue(context, key);
        // A value of another type counts as absent, so getArray and getStringArray return null for
        // a key that holds a string.
        return object instanceof JSONArray ? (JSONArray) object : null;
    }

    private JSONObject lookupObject(JSONObject context, String key) {
        Object object = lookupValue(context, key);
        return object instanceof JSONObject ? (JSONObject) object : null;
    }

    public final ConfigArray getArray(JSONObject context, String key) {
        JSONArray array = lookupArray(context, key);
        if (array == null) {
            return null;
        }
        return new ConfigArray(array, this);
    }

    public final ConfigObject getObject(JSONObject context, String key) {
        JSONObject object = lookupObject(context, key);
        if (object == null) {
            return null;
        }
        return new ConfigObject(object, this);
    }

    public final boolean getBoolean(JSONObject context, String key, boolean defaultValue) {
        // A default of null lets a missing key reach the parser as null, which it treats as unset
        // and answers with the caller's default.
        return this.valueParser.getBoolean(getString(context, key, null), defaultValue);
    }

    public final long getLongOrDefault(JSONObject context, String key, long defaultValue) {
        return this.valueParser.getLong(getString(context, key, null), defaultValue);
    }

    public final String[] getStringArray(JSONObject context, String key) {
        JSONArray array = lookupArray(context, key);
        return array != null ? this.valueParser.getStringArray(array) : null;
    }

    public final List<Pair<String, Long>> getLongPairs(JSONObject context, String key) {
        // A missing or non-object entry gives a null ConfigObject, and getPositiveLongPairs then
        // returns null rather than an empty list.
        return ConfigValueParser.getPositiveLongPairs(getObject(context, key));
    }

    private String lookupString(JSONObject context, String[] keys) {
        String defaultValue = ValueConverter.asString(lookupValueByKeys(context, keys));
        if (defaultValue != null) {
            return defaultValue;
        }
        return null;
    }

    public final boolean getBooleanByKeys(JSONObject context, String[] keys) {
        // Unlike getBoolean, the fallback here is always false.
        return this.valueParser.getBoolean(lookupString(context, keys), false);
    }
}
