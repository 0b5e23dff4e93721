/*
 * Reports chosen SharedPreferences values as feature data, driven by the
 * "PreferenceReportParameter" array in the daily-report remote config. Each array entry names a
 * preference file, a key and a value type. buildReportItem reads that value and wraps it in a
 * FeatureData whose id joins the file name and the key. getFeatureDataList builds one item for
 * each usable entry and skips the rest, so the list can be shorter than the array, or empty.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.ConfigArray;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.feature.FeatureHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PreferenceReportHandler implements FeatureHandler {

    private static final ThinkLog logger = ThinkLog.forTag("PreferenceFeatureReportHandler");

    @Override
    public final List<FeatureData> getFeatureDataList(Context context) {

        List<FeatureData> dataList = new ArrayList<>();
        ConfigObject drConfig = DailyReportConfig.getConfig();
        ConfigArray parameterGroup;
        if(drConfig == null){
            parameterGroup = null;
        } else {
            parameterGroup = drConfig.getArray("PreferenceReportParameter");
        }

        // No config or no array gives null rather than an empty list. An array whose entries are
        // all rejected gives an empty list.
        if(parameterGroup == null){
            logger.debug("Parameter for PreferenceParameter is empty.");

            return null;
        }

        for (int i = 0; i < parameterGroup.jsonArray.length(); i++) {
            JSONObject jsonObject = parameterGroup.jsonArray.optJSONObject(i);
            // An entry that is not an object, or that is rejected, is left out.
            FeatureData item = jsonObject == null ? null : buildReportItem(context, new ConfigObject(jsonObject, parameterGroup.configSource));
            if (item != null) {
                dataList.add(item);
            }
        }

        return dataList;
    }

    private static FeatureData buildReportItem(Context context, ConfigObject parameterObject) {
        // file_name, key and type are all required. A missing or empty one rejects the entry
        // before any preference file is opened.
        String fileName = parameterObject.getStringOrDefault("file_name", null);

        if (TextUtils.isEmpty(fileName)) {
            logger.detail("FileName is empty");

            return null;
        }
        String key = parameterObject.getStringOrDefault("key", null);
        if (TextUtils.isEmpty(key)) {
            logger.detail("Key is empty");

            return null;
        }

        String type = parameterObject.getStringOrDefault("type", null);
        if (TextUtils.isEmpty(type)) {
            logger.detail("Type is empty");

            return null;
        }

        // Opening a file name that doesn't exist yet gives an empty file, so such entries report
        // "DEFAULT" below instead of being rejected.
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (preferences == null) {

            logger.debug("getSharedPreferences is null. FileName: " + fileName);

            return null;
        }
        String value;
        // An absent key reports "DEFAULT" whatever the type says, so even an unknown type yields
        // an item when the key is missing.
        if (!preferences.contains(key)) {
            value = "DEFAULT";
        } else {
            try {
                // Example: {"file_name":"settings","key":"count","type":"int"} with 5 stored gives
                // the value "5". The defaults passed to the getters are not reached, because
                // contains has already confirmed the key.
                switch (type) {

                    case "int":
                        value = String.valueOf(preferences.getInt(key, 0));
                        break;
                    case "long":
                        value = String.valueOf(preferences.getLong(key, 0));
                        break;
                    case "boolean":
                        value = String.valueOf(preferences.getBoolean(key, false));
                        break;
                    case "string":
                        value = preferences.getString(key, null);
                        break;
                    default:
                        logger.debug("Unknown type: " + type);

                        return null;
                }
            } catch (ClassCastException e) {

                // A type that doesn't match the stored value, such as "int" for a stored string,
                // throws ClassCastException. The item is still reported, with the exception
                // message as its value.
                logger.error(e);

                value = "Exception: " + e.getMessage();
            }
        }
        // Example: file "settings" and key "count" give the id "settings__count". Two entries with
        // the same file and key give two items with the same id.
        String featureId = fileName + "__" + key;
        logger.detail("Preference FeatureDataItem Key:" + featureId + "  value:" + value);

        return new FeatureData(featureId, value);
    }
}
