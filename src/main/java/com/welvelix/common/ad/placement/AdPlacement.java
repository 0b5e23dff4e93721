/*
 * Base class for an ad placement. It holds the presenter entity, built from the placement id for
 * the NativeAndBanner type, the provider that filled it, and the colors and padding used to place
 * an ad view in a container. addViewWithBorder clears the container and then adds the ad view in
 * one of two ways. When config lists the provider for highlighting, the view goes inside a colored
 * frame; otherwise it is added directly, with an optional custom background. providerInfo and
 * setCustomBackgroundColor take effect only if set before addViewWithBorder runs.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.AdResources;
import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.presenter.AdType;
import com.welvelix.common.util.DensityUtils;

public abstract class AdPlacement {
    private static ThinkLog logger = ThinkLog.forTag("BaseAdPlacement");

    /**
     * Package-private so subclasses in this package can pass it to config lookups.
     */
    AdPresenterEntity adPresenterEntity;
    public ProviderInfo providerInfo;
    public boolean highlightDisabled = false;
    public int borderColor;
    private int contentBackgroundColor;
    public int contentPadding;
    private Context appContext;
    private boolean customBackgroundEnabled = false;
    private int customBackgroundColor = 0;

    public AdPlacement(Context context, String placementId) {
        this.appContext = context.getApplicationContext();
        this.adPresenterEntity = new AdPresenterEntity(placementId, AdType.NativeAndBanner);
        // 4 dp converted to pixels, e.g. 8 px on a screen with density 2.
        this.contentPadding = DensityUtils.dpToPx(context, 4.0f);
    }

    public final void addViewWithBorder(Context context, View view, ViewGroup viewGroup) {
        // Resource defaults are read first, so a missing or unparsable config color leaves them in
        // place.
        borderColor = ContextCompat.getColor(context, AdResources.color.native_banner_border_highlight_color);
        contentBackgroundColor = ContextCompat.getColor(context, AdResources.color.th_dialog_content_bg);
        String highlightBorderColorStr = AdConfigUtils.getHighlightBorderColor(this.adPresenterEntity);
        if (!TextUtils.isEmpty(highlightBorderColorStr)) {
            // Color.parseColor throws IllegalArgumentException for an unknown string; it is logged
            // and the default color kept.
            try {
                borderColor = Color.parseColor(highlightBorderColorStr);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        String highlightBackgroundColorStr = AdConfigUtils.getHighlightBackgroundColor(this.adPresenterEntity);
        if (!TextUtils.isEmpty(highlightBackgroundColorStr)) {
            try {
                contentBackgroundColor = Color.parseColor(highlightBackgroundColorStr);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        // Drops whatever was shown before, so the container ends with exactly one child: the frame
        // or the ad view.
        viewGroup.removeAllViews();
        FrameLayout frameLayout = null;
        String str = providerInfo != null ? providerInfo.providerName : null;
        // Highlighting needs a provider name, so it is skipped when providerInfo is null, its name
        // is empty, or highlightDisabled is set.
        if (!TextUtils.isEmpty(str) && !highlightDisabled) {
            // Wrap the ad view in a colored frame when its provider is in the highlight list
            String[] highlightVendors = AdConfigUtils.getHighlightVendors(this.adPresenterEntity);
            // A first entry of ALL, in any case, highlights every provider; otherwise the provider
            // name must appear in the list.
            if (highlightVendors != null && highlightVendors.length > 0
                    && (highlightVendors[0].equalsIgnoreCase("ALL") || ArrayUtils.contains(highlightVendors, str))) {
                frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(borderColor);
                // The config border width in dp becomes equal padding on all four sides, so the
                // frame's background shows as a border, e.g. 2 dp at density 3 gives 6 px.
                int dpToPx = DensityUtils.dpToPx(context, AdConfigUtils.getHighlightBorderWidth(this.adPresenterEntity));
                frameLayout.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
                view.setBackgroundColor(contentBackgroundColor);
                // The ad view takes over the container's padding, so its content keeps the same
                // inset inside the frame.
                view.setPadding(viewGroup.getPaddingLeft(), viewGroup.getPaddingTop(), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
                // A view can have only one parent, and adding one still attached elsewhere throws
                // IllegalStateException, so it is detached first.
                if (!(view.getParent() == null || !(view.getParent() instanceof ViewGroup))) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frameLayout.addView(view, marginLayoutParams);
            }
        }
        if (frameLayout == null) {
            ViewGroup.MarginLayoutParams marginLayoutParams2 = new ViewGroup.MarginLayoutParams(-1, -2);
            // The custom background applies only on this unframed path; a framed view gets the
            // highlight background instead.
            if (this.customBackgroundEnabled) {
                view.setBackgroundColor(this.customBackgroundColor);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            viewGroup.addView(view, marginLayoutParams2);
            return;
        }
        viewGroup.addView(frameLayout, new ViewGroup.MarginLayoutParams(-1, -2));
    }

    /**
     * The ad view gets this background when it is not framed by a highlight border.
     */
    public final void setCustomBackgroundColor(int color) {
        // Once set, the flag stays on for every later addViewWithBorder call on this placement.
        customBackgroundColor = color;
        customBackgroundEnabled = true;
    }

    /**
     * Empty hook; CoverNativeAdPlacement overrides it to recolor the title and body text.
     */
    public void onViewBound(Context context, View view) {
    }

    public void onViewBound(View view) {
    }
}
