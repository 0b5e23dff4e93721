/*
 * Defines the common contract for torch implementations: a support check, the current state and a
 * toggle. It also holds a shared wake lock field that subclasses create and releaseWakeLock drops
 * only while it is held.
 */
package com.alsato.boost.toolbar.a.a;

import android.os.PowerManager;

import com.welvelix.common.ThinkLog;

public abstract class TorchController {

    static final ThinkLog logger = ThinkLog.getLogger(TorchController.class);

    /**
     * Package-private and null until a subclass in this package creates it.
     */
    PowerManager.WakeLock wakeLock = null;

    public abstract boolean isSupported();

    public abstract boolean isOn();

    public abstract void toggle();

    /**
     * Safe to call when nothing is held: the null and isHeld checks make it a no-op then, and any
     * exception from release is logged, not thrown.
     */
    protected final void releaseWakeLock() {
        try {
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
