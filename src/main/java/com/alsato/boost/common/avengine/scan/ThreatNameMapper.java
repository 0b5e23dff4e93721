/*
 * Translates a threat-type string, as carried in scan results, into a localized display name from
 * string resources. The lookup table is built once when the class loads and is only read
 * afterwards, so getThreatName needs a Context just to resolve the resource id into text.
 */
package com.alsato.boost.common.avengine.scan;

import android.content.Context;

import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.util.HashMap;
import java.util.Map;

public class ThreatNameMapper
{
    private static final ThinkLog logger = ThinkLog.forTag(ThreatNameMapper.class.getSimpleName());

    private static final Map<String, Integer> threatNameResIds;

    static {
        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // fills the 14 fixed keys.
        threatNameResIds = new HashMap<String, Integer>(){{
            put("Android.Malware.General",         R.string.y3);
            put("Android.Malware.Trojan",          R.string.y6);
            put("Android.Malware.Spyware",         R.string.y5);
            put("Android.Malware.Worm",            R.string.y7);
            put("Android.Malware.Ransomware",      R.string.y4);
            put("Android.Malware.Backdoor",        R.string.y2);
            put("Android.PUA.General",             R.string.y9);
            put("Android.PUA.Riskware",            R.string.yb);
            put("Android.PUA.Tool",                R.string.yd);
            put("Android.PUA.Spyware",             R.string.yc);
            put("Android.PUA.Hacktool",            R.string.y_);
            put("Android.PUA.Payware",             R.string.ya);
            put("Android.PUA.Adware",              R.string.y8);
            put("Android.Benign",                  R.string.y1);
        }};
    }

    public static String getThreatName(Context context, String threatTypeText)
    {
        Integer resId = threatNameResIds.get(threatTypeText);
        // Unknown types, including a null key, return null rather than an empty string; callers
        // test the result with TextUtils.isEmpty.
        if (resId == null || resId == 0){
            return null;
        }
        return context.getString(resId);
    }
}
