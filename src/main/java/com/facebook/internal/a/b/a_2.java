/*
 * Error record made of a file name (a), a timestamp in seconds (b) and a message (c). It is either
 * created fresh from a message or rebuilt from the JSON object obtained for an existing file's
 * name. It is serialized back to JSON through toString.
 */
package com.facebook.internal.a.b;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {
    public String a;
    Long b;
    private String c;

    public a_2(String str) {
        // Whole seconds since the epoch; for example, 5 999 ms gives 5, so the name becomes
        // "error_log_5.json". Two records created within the same second therefore get the same
        // name.
        this.b = Long.valueOf(System.currentTimeMillis() / 1000);
        this.c = str;
        this.a = new StringBuffer("error_log_").append(this.b).append(".json").toString();
    }

    public a_2(File file) {
        this.a = file.getName();
        JSONObject json = com.facebook.internal.a.b_2.a(this.a);
        // If no JSON comes back, b and c stay null, so a() reports this record as incomplete.
        if (json != null) {
            this.b = Long.valueOf(json.optLong("timestamp", 0));
            this.c = json.optString("error_message", null);
        }
    }

    /**
     * True only when both the message and the timestamp are present; a record loaded from a file
     * that lacks them fails this check.
     */
    public final boolean a() {
        if (this.c == null || this.b == null) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        JSONObject json = b();
        if (json == null) {
            return null;
        }
        return json.toString();
    }

    /**
     * The timestamp key is skipped when b is null; a null message passed to put removes the key
     * instead of storing a null value. Returns null on JSONException, which makes toString return
     * null too.
     */
    private JSONObject b() {
        JSONObject jSONObject = new JSONObject();
        try {
            if (this.b != null) {
                jSONObject.put("timestamp", this.b);
            }
            jSONObject.put("error_message", this.c);
            return jSONObject;
        } catch (JSONException e) {
            return null;
        }
    }
}
