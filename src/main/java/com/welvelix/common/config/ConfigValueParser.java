/*
 * Turns configuration strings into booleans, durations and string lists, and can pick one value
 * out of several options written inside the string itself. A raw value that is null or equal to
 * unsetValue yields the caller's default. Otherwise the value is trimmed and passed through
 * resolveValue, which picks among "|"-separated options either at random by weight or, when
 * brackets are present, by testing fixedRandomNumber against each option's range. The chosen text
 * is then read as YES/NO or as a number with a time unit. The same fixed number filters string
 * array entries, so one user sees a stable subset across calls, while weighted picks can differ on
 * every call.
 */
package com.welvelix.common.config;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public final class ConfigValueParser {
    private static final ThinkLog log = ThinkLog.forTag(ThinkLog.decrypt("350A020B2B02350801090D3831170B1A0A343E1505021D"));

    /**
     * The per-user number that every [min,max] range is tested against; pickByRange treats a
     * negative value as not initialized.
     */
    private int fixedRandomNumber;
    /**
     * A raw value equal to this marker counts as not set and gets the caller's default.
     */
    private String unsetValue;

    /**
     * Config text that stands for an empty string, so an option can select "" explicitly; it is
     * replaced only after any choice has been made.
     */
    private final String emptyMarker = "$$EMPTY$$";
    private final String pipeRegex = "\\|";
    private final String pipeSeparator = "|";
    private final String yesText = "YES";
    private final String noText = "NO";
    private final String openBrace = "{";
    private final String closeBrace = "}";
    private final String openBracket = "[";
    private final String closeBracket = "]";
    private final String comma = ",";
    private final String arrow = "->";

    public ConfigValueParser(int fixedRandomNumber, String unsetValue) {
        this.fixedRandomNumber = fixedRandomNumber;
        this.unsetValue = unsetValue;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
	if (isUnset(key)) {
	    return defaultValue;
	}
	// resolveValue may return null when no option is chosen; equalsIgnoreCase then fails both
	// tests and the default is returned.
	String str = resolveValue(key.trim());
	if ("YES".equalsIgnoreCase(str)) {
	    return true;
	}
	if ("NO".equalsIgnoreCase(str)) {
	    return false;
	}
	log.debug("Boolean string " + str + ", return default value");
	return defaultValue;
    }
    
    public final long getLong(String key, long defaultValue) {
	if (isUnset(key)) {
	    return defaultValue;
	}
	String key2 = key.trim();
	key2 = resolveValue(key2);
	long val = parseTimeMillis(key2);
	// Any negative result falls back to the default, whether it is -1 from a parse failure or a
	// negative number such as "-5s"; "0s" is accepted as 0.
	if (val < 0) {
	    log.debug("Time string is in wrong format: " + key2 + ", return default value");
	    return defaultValue;
	} else {
	    return val;
	}
    }
    
    /**
     * Each key is read through the ConfigObject, so values are duration strings converted to
     * milliseconds, and zero, negative or unparsable values are skipped: {"a":"2h","b":"0s"} gives
     * [(a, 7200000)].
     */
    public static List<Pair<String, Long>> getPositiveLongPairs(ConfigObject config) {
        if (config == null) {
            return null;
        }

        List<Pair<String, Long>> keyValueList = new ArrayList<Pair<String, Long>>();

        Iterator<String> i = config.json.keys();
        while (i.hasNext()) {
            String key = i.next();
            long value = config.getLongOrDefault(key, 0);
            if (value > 0) {
                Pair<String, Long> keyValue = new Pair<String, Long>(key, value);
                keyValueList.add(keyValue);
            }
        }

        return keyValueList;
    }

    /**
     * Each entry is filtered through resolveFixedRange, and empty or rejected entries are left
     * out; a JSONException while reading any entry makes the whole result null.
     */
    public final String[] getStringArray(JSONArray keys) {
        if (keys == null) {
            return null;
        }
        List<String> strList = new ArrayList<String>();
        try {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                key = resolveFixedRange(key);
                if (!TextUtils.isEmpty(key)) {
                    strList.add(key);
                }
            }
            return strList.toArray(new String[]{});
        } catch (JSONException e) {
            log.error(e);
            return null;
        }
    }
    
    // Keeps "value[min,max]" only when the fixed random number falls in the range
    private String resolveFixedRange(String str) {
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.contains(openBracket)) {
            String range = null;
            try {
                // If no ']' follows the '[', the end index is wrong and substring throws; the
                // catch below then drops the entry.
                int rangeBegin = str.indexOf(openBracket) + 1;
                int rangeEnd = str.indexOf(closeBracket);
                range = str.substring(rangeBegin, rangeEnd);
                range = range.trim();
                String[] rangeStr = range.split(comma);
                // Exactly two comma-separated numbers are needed, so "x[5]" or "x[1,2,3]" drops
                // the entry.
                if (rangeStr.length != 2) {
                    log.debug("Cannot get range from " + range);
                    return null;
                }
                int min = Integer.parseInt(rangeStr[0].trim());
                int max = Integer.parseInt(rangeStr[1].trim());
                // Both ends are inclusive: with fixedRandomNumber 15, "beta[10,20]" becomes
                // "beta", while "beta[16,20]" is dropped.
                if (min <= fixedRandomNumber && max >= fixedRandomNumber) {
                    // Only the text before '[' is kept, so anything after ']' is discarded as
                    // well.
                    str = str.substring(0, str.indexOf(openBracket));
                } else {
                    log.detail("User random number doesn't hit. FixedRandomNumber: " + fixedRandomNumber + ", Range: " + range);
                    return null;
                }
            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }
        return str;
    }
    
    /**
     * A value that passes the unset check is returned as chosen, even when the choice yields null
     * or an empty string; the default is not used then.
     */
    public final String getString(String key, String defaultValue) {
	if (isUnset(key)) {
	    return defaultValue;
	} else {
	    key = key.trim();
	    key = resolveValue(key);
	    return key;
	}
    }
    
    /**
     * The marker is compared exactly and before trimming, so a padded copy of unsetValue does not
     * count as unset.
     */
    private boolean isUnset(String value) {
	return (value == null || TextUtils.equals(value, unsetValue));
    }
    
    private String resolveValue(String str) {
	if (str.contains(pipeSeparator)) {
	    // A '[' anywhere selects range-based choice for every option, so in "a[0,49]|b{2}" the
	    // option b{2} is kept as literal text with range 0 to 0.
	    if (str.contains(openBracket)) {
		str = chooseRanged(str);
	    } else {
		str = chooseWeighted(str);
	    }
	}
	// This runs after the choice, so an option written as $$EMPTY$$ selects ""; a null choice
	// stays null.
	if (emptyMarker.equals(str)) {
	    str = "";
	}
	return str;
    }

    // Picks one of "a{weight}|b{weight}" at random by weight; a missing weight counts as 1
    private static String chooseWeighted(String value) {
        if (value == null) {
            return null;
        }
        // Without a '|' there is nothing to choose and the result is null; resolveValue calls this
        // only when a '|' is present.
        if (value.contains("|")) {
            String[] arr = value.split("\\|");

            List<WeightedOption> weightedOptions = new ArrayList<WeightedOption>();
            for (String str : arr) {
                str = str.trim();
                String data = str;
                int weight = 1;
                // The weight is the text between the first '{' and the first '}', and the option's
                // value is the text before '{': "a{3}" gives value a with weight 3.
                if (str.contains("{")) {
                    try {
                        int weightStart = str.indexOf("{");
                        int weightEnd = str.indexOf("}");
                        String weightStr = str.substring(weightStart + 1, weightEnd);
                        weight = Integer.parseInt(weightStr);
                        data = str.substring(0, str.indexOf("{"));
                    } catch (Exception e) {
                        log.error(e);
                        // An option whose weight cannot be parsed, such as "a{x}", is left out of
                        // the draw entirely.
                        continue;
                    }
                }
                WeightedOption weightedOption = new WeightedOption(data, weight);
                weightedOptions.add(weightedOption);
            }
            return pickWeighted(weightedOptions);
        }
        return null;
    }

    /**
     * The total weight must be positive, because Random.nextInt rejects zero or less; a new Random
     * is made on each call, so repeated reads of the same value can differ.
     */
    private static String pickWeighted(List<WeightedOption> weightedOptions) {
        int totalWeight = 0;
        for (WeightedOption weightedData : weightedOptions) {
            totalWeight += weightedData.weight;
        }
        log.detail("Total weight: " + totalWeight);

        Random random = new Random();
        int randomNumber = random.nextInt(totalWeight);
        log.detail("randomNumber: " + randomNumber);

        // This walks the cumulative weights: for "a{3}|b" the total is 4, draws 0 to 2 fall below
        // 3 and choose a, and draw 3 falls below 4 and chooses b.
        int lastWeight = 0;
        for (WeightedOption weightedData : weightedOptions) {
            lastWeight += weightedData.weight;
            if (randomNumber < lastWeight) {
                log.detail("DataWithWeightChosen: " + weightedData.value);
                return weightedData.value;
            }
        }
        return null;
    }
    
    // Picks the option of "a[min,max]|b[min,max]" whose range contains the fixed random number
    private String chooseRanged(String value) {
        if (value.contains(pipeSeparator)) {
            String[] arr = value.split(pipeRegex);

            List<RangedOption> rangedOptions = new ArrayList<RangedOption>();
            for (String str : arr) {
                str = str.trim();

                // An option without brackets keeps the range 0 to 0, so it is chosen only when
                // fixedRandomNumber is 0.
                int min = 0;
                int max = 0;
                String data = str;

                if (str.contains(openBracket)) {
                    try {
                        int rangeStart = str.indexOf(openBracket);
                        int rangeEnd = str.indexOf(closeBracket);
                        String range = str.substring(rangeStart + 1, rangeEnd);
                        range = range.trim();
                        String[] rangeStr = range.split(comma);
                        // A malformed range drops only that option; the other options still
                        // compete.
                        if (rangeStr.length != 2) {
                            log.debug("Cannot get range from " + range);
                            continue;
                        }
                        min = Integer.parseInt(rangeStr[0].trim());
                        max = Integer.parseInt(rangeStr[1].trim());
                        data = str.substring(0, str.indexOf(openBracket));
                    } catch (Exception e) {
                        log.error(e);
                        continue;
                    }
                }

                RangedOption rangedOption = new RangedOption(data, min, max);
                rangedOptions.add(rangedOption);
            }
            return pickByRange(rangedOptions);
        }
        return null;
    }
    
    private String pickByRange(List<RangedOption> rangedOptions) {
        // A negative fixed number means no option is chosen at all.
        if (fixedRandomNumber < 0) {
            log.debug("mFixedRandomNumber not initialized");
            return null;
        }

        log.detail("mFixedRandomNumber: " + fixedRandomNumber);
        for (RangedOption rangedOption : rangedOptions) {
            // Options are tested in order and the first whose inclusive range holds the number
            // wins: with 63, "a[0,49]|b[50,99]" gives b; if none matches, the result is null.
            if (fixedRandomNumber >= rangedOption.min && fixedRandomNumber <= rangedOption.max) {
                log.detail("Choose " + rangedOption.value);
                return rangedOption.value;
            }
        }
        return null;
    }

    // Parses "<number><s|m|h|d>" into milliseconds, -1 when the unit is unknown
    private static long parseTimeMillis(String timeStr) {
        if (timeStr == null) {
            log.debug("TimeStr is null");
            return -1;
        }
        long number;
        try {
            // Everything except the last character must parse as a Long; an empty string makes
            // substring throw, and that is caught here along with non-numeric text.
            number = Long.valueOf(timeStr.substring(0, timeStr.length() - 1));
        } catch (RuntimeException e) {
            log.debug("Unexpected timeStr:" + timeStr);
            return -1;
        }
        // For example, "90m" is 90 * 60 * 1000 = 5400000 and "2d" is 172800000; only the
        // lower-case units s, m, h and d are recognised, so "10" or "10S" give -1.
        if (timeStr.endsWith("s")) {
            return number * 1000;
        } else if (timeStr.endsWith("m")) {
            return number * 60 * 1000;
        } else if (timeStr.endsWith("h")) {
            return number * 60 * 60 * 1000;
        } else if (timeStr.endsWith("d")) {
            return number * 24 * 60 * 60 * 1000;
        } else {
            log.debug("Unexpected timeStr:" + timeStr);
            return -1;
        }
    }


    /**
     * One parsed option of a weighted choice: its text and its share of the total weight.
     */
    static final class WeightedOption {
        String value;
        int weight;

        WeightedOption(String value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * One parsed option of a ranged choice, selected when fixedRandomNumber lies between min and
     * max inclusive.
     */
    static final class RangedOption {
        String value;
        int min;
        int max;

        RangedOption(String value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }
}
