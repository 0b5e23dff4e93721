/*
 * Pairs two strings with value equality and a matching hash code.
 */
package com.alsato.boost.applock.c;

import android.os.Build;

import java.util.Objects;

/**
 * Immutable 2-tuple of Strings.
 */
public final class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o.getClass() == getClass()) {
            StringPair p = (StringPair) o;
            // A pair equals another only when the other's two components are non-null and equal to
            // these; the same reference returns true earlier.
            return (p.first != null && p.second != null
                    && p.first.equals(first)
                    && p.second.equals(second));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // java.util.Objects exists only from API 19, so older devices sum null-safe component
        // hashes instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(first, second);
        } else {
            return safeHash(first) + safeHash(second);
        }
    }

    private static int safeHash(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }
}
