package com.welvelix.common.ad.config;

/**
 * Width and height of a banner slot in dp, as configured by "AdSize": "w,h".
 */
public final class AdSize2 {
    public final int width;
    public final int height;

    public AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
