/*
 * Holds a raw JSON array together with the resolver it came from, so later reads of it use the
 * same resolver; toString prints the array's JSON.
 */
package com.welvelix.common.config;

import org.json.JSONArray;

public final class ConfigArray {
    public JSONArray jsonArray;
    public ConfigResolver configSource;

    public ConfigArray(JSONArray jsonArray, ConfigResolver configSource) {
        this.jsonArray = jsonArray;
        this.configSource = configSource;
    }

    @Override
    public final String toString() {
        return this.jsonArray.toString();
    }
}
