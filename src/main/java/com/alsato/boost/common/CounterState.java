package com.alsato.boost.common;

/**
 * Holds a count together with an enabled flag.
 */
public final class CounterState {

    /**
     * Starts at 0, the Java default for an int, and the flag starts off.
     */
    public int count;
    public boolean enabled = false;
}
