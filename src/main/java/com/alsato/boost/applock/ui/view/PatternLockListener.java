package com.alsato.boost.applock.ui.view;

import java.util.List;

/**
 * PatternLockListener is the listener for "PatternLockViewFixed".
 */
public interface PatternLockListener {
    /**
     * Called when the pattern input process has started.
     */
    void onPatternStarted();

    /**
     * Called when the pattern input has completed.
     *
     * @param pattern the completed pattern
     */
    void onPatternComplete(final List<PatternLockViewFixed.Dot> pattern);

    /**
     * Called when the pattern has been cleared.
     */
    void onPatternCleared();
}
