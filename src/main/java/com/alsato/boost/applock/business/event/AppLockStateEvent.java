/*
 * Event payload holding one public enabled flag, set by its constructor.
 */
package com.alsato.boost.applock.business.event;

public class AppLockStateEvent {
    public boolean enabled;

    public AppLockStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
