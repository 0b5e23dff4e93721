package com.welvelix.common.config;

import org.json.JSONArray;

public final class ConfigArray {
    public JSONArray array;
    public ConfigResolver resolver;

    public ConfigArray(JSONArray array, ConfigResolver resolver) {
        this.array = array;
        this.resolver = resolver;
    }

    @Override
    public final String toString() {
        return this.array.toString();
    }
}
