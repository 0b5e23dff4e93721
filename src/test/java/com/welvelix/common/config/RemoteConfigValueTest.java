package com.welvelix.common.config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * How remote config text becomes values: the parser's YES/NO, time units, empty marker and
 * per-user ranges, and the key lookup with language and app postfixes inside a JSON value.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigValueTest {

    // The user's fixed random number is 50; "" is the provider's value for an unset key.
    private final ConfigValueParser parser = new ConfigValueParser(50, "");

    @Test
    public void parserConvertsTextAndFallsBackToDefaults() throws Exception {
        assertTrue(parser.getBoolean(" yes ", false));
        assertFalse(parser.getBoolean("NO", true));
        assertTrue(parser.getBoolean("maybe", true));
        assertTrue(parser.getBoolean("", true));

        assertEquals(2 * 60 * 60 * 1000L, parser.getLong("2h", 0));
        assertEquals(30 * 1000L, parser.getLong("30s", 0));
        assertEquals(7L, parser.getLong("5w", 7));

        assertEquals("", parser.getString("$$EMPTY$$", "default"));
        assertEquals("default", parser.getString(null, "default"));
        assertEquals("b", parser.getString("a[0,49]|b[50,99]", null));
        assertArrayEquals(new String[]{"y", "z"},
                parser.getStringArray(new org.json.JSONArray("[\"x[0,10]\",\"y[40,60]\",\"z\"]")));
    }

    @Test
    public void unresolvableValuesFallBackToDefaultsInsteadOfThrowing() {
        // No range holds the user's number 50, so the ranged value resolves to nothing.
        assertTrue(parser.getBoolean("YES[0,10]|NO[11,20]", true));
        assertFalse(parser.getBoolean("YES[0,10]|NO[11,20]", false));

        assertEquals(7L, parser.getLong("$$EMPTY$$", 7));
        assertEquals(7L, parser.getLong("soon", 7));
    }

    @Test
    public void jsonValuesResolveLanguageKeysAndConvertTypes() throws Exception {
        JSONObject json = new JSONObject("{\"Title\":\"plain\",\"Title_en\":\"english\",\"Title_en_US\":\"english us\","
                + "\"Text\":\"plain\",\"Count\":\"7\",\"Max\":12,\"Flag\":\"YES\",\"Bad\":\"seven\"}");
        ConfigObject config = new ConfigObject(json, new ConfigResolver(parser, "US"));

        assertEquals("english us", config.getStringOrDefault("Title", null));
        assertEquals("plain", config.getStringOrDefault("Text", null));
        assertEquals(7, config.getIntOrDefault("Count", 0));
        assertEquals(12L, config.getLong("Max"));
        assertEquals(3, config.getIntOrDefault("Bad", 3));
        assertEquals(3, config.getIntOrDefault("Missing", 3));
        assertTrue(config.getBooleanOrDefault("Flag", false));
    }
}
