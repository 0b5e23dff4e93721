package com.welvelix.common.ad.model;

/**
 * View ids of a native placement's layout, handed to self-rendering providers and MoPub renderers.
 */
public final class AdRendererConfig {
    public int titleViewId;
    public int bodyViewId;
    public int ctaViewId;
    public int iconContainerId;
    public int adChoiceContainerId;
    public int coverContainerId;
    public int iconViewId;
    public int coverImageViewId;
    public int adChoiceViewId;
    public int mediaViewId;
}
