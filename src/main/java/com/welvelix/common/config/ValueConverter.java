package com.welvelix.common.config;

/**
 * Converts a raw JSON config value to the type a caller asks for. A value that is missing or of
 * another kind gives null, so the caller falls back to its default.
 */
final class ValueConverter {

    /**
     * Strings as they are, numbers and booleans as their text; objects, arrays and null give null.
     */
    static String asString(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return null;
    }

    /**
     * Whole numbers, and strings holding one; anything else gives null.
     */
    static Long asLong(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Like asLong, for values that fit an int.
     */
    static Integer asInt(Object value) {
        Long longValue = asLong(value);
        if (longValue == null || longValue != longValue.intValue()) {
            return null;
        }
        return longValue.intValue();
    }
}
