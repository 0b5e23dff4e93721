/*
 * Plain mutable holder for two flags, enabled and visible, with no behavior of its own.
 */
package com.welvelix.common.ad.model;

public final class AdDisplayFlags {
    public boolean isEnabled;
    public boolean isVisible;
}
