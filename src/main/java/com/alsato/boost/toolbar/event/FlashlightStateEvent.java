package com.alsato.boost.toolbar.event;

/**
 * Posted when the flashlight is turned on or off.
 */
public final class FlashlightStateEvent {
    private boolean torchOn;

    /**
     * Carries the torch state read after a toggle; true means the torch is lit.
     */
    public FlashlightStateEvent(boolean torchOn) {
        this.torchOn = torchOn;
    }
}
