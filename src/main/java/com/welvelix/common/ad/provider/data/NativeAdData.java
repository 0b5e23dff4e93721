package com.welvelix.common.ad.provider.data;

import android.graphics.drawable.Drawable;

/**
 * Texts and images of a loaded native ad, as NativeAdRenderer shows them.
 */
public final class NativeAdData {
    public String title;
    public String shortDescription;
    public String description;
    public String callToActionText;
    public String iconUrl;
    public boolean hasIconView;
    public boolean showAdChoice;
    public String adFlagClickUrl;
    public int adChoiceIconResId;
    public String adChoiceIconUrl;
    public Drawable adChoiceIconDrawable;
}
