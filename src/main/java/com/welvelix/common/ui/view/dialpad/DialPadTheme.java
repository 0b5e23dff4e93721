package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.ThemeRes;

/**
 * The theme of dial pad view: cell's background, title's text color and font, whether the subtitle is shown,
 * subtitle's text color and font.
 */
public final class DialPadTheme {

    int backgroundRes;

    int textColor;

    String titleTypeface;

    boolean showSubtitle;

    int subtitleColor;

    String subtitleTypeface;


    /**
     * The constructor is private, so instances come only from create(). The fields are
     * package-private, so only this package can adjust them afterwards.
     */
    private DialPadTheme(@NonNull Context context) {


        this.textColor = ContextCompat.getColor(context, ThemeRes.ColorResources.white);
        this.titleTypeface = "sans-serif-light";
        this.showSubtitle = true;
        // White at alpha 0x96 (150 of 255), about 59% opacity.
        this.subtitleColor = Color.argb(0x96, 0xff, 0xff, 0xff);
        this.subtitleTypeface = "sans-serif";
        this.backgroundRes = ThemeRes.DrawableResources.th_bg_dialpad_cell_default_select;
    }

    /**
     * Create a theme used for the dial pad view.
     *
     * @param context context
     * @return a default theme
     */
    @NonNull
    public static DialPadTheme create(@NonNull Context context) {
        return new DialPadTheme(context);
    }
}
