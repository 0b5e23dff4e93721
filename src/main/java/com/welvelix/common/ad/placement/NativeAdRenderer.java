/*
 * Inflates a native ad layout, binds an ad's data into it, and reports which views make up the ad
 * and which take clicks. createView must run before bindData and getViewHolder, because it
 * inflates the subclass layout, checks for the required parts and caches the views in fields.
 * bindData fills the title, body, icon, call-to-action and ad choice badge, and hides the parts
 * the data lacks. getViewHolder packages the cached views and picks the clickable ones from the
 * button's visibility and config. getViewIdHolder exports the subclass ids.
 */
package com.welvelix.common.ad.placement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.model.AdRendererConfig;
import com.welvelix.common.ad.model.AdViewHolder;

public abstract class NativeAdRenderer extends AbstractNativeAdPlacement {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("250E1C011106020E190A253B371A060C0A093A0902"));

    /**
     * Views cached by createView and read by bindData and getViewHolder; all are null until
     * createView runs.
     */
    private TextView titleTextView;
    private TextView bodyTextView;
    private ImageView iconImageView;
    private Button actionButton;
    private ImageView adChoiceImageView;
    private ViewGroup rootView;
    private ViewGroup coverContainer;
    private ViewGroup adChoiceContainer;
    private ViewGroup iconContainer;

    public NativeAdRenderer(Context context, String str) {
        super(context, str);
    }

    @Override
    public final void createView(Context context, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        if (layoutInflater != null) {
            // The parent is passed only for layout params and the view is not attached (false),
            // leaving it to the caller to add the view.
            this.rootView = (ViewGroup) layoutInflater.inflate(getLayoutId(), viewGroup, false);
        }
        // The root, ad flag, icon, title and button are required and throw NullPointerException
        // when missing; body, cover, ad choice and icon container are not checked here.
        if (this.rootView == null) {
            throw new NullPointerException("RootView should not be null");
        } else if (this.rootView.findViewById(getAdFlagId()) == null) {
            throw new NullPointerException("AdFlagTextView should not be null");
        } else {
            this.coverContainer = (ViewGroup) this.rootView.findViewById(getCoverContainerId());
            this.iconImageView = (ImageView) this.rootView.findViewById(getIconId());
            if (this.iconImageView == null) {
                throw new NullPointerException("IconImageView should not be null");
            }
            this.titleTextView = (TextView) this.rootView.findViewById(getTitleId());
            if (this.titleTextView == null) {
                throw new NullPointerException("NameTextView should not be null");
            }
            this.bodyTextView = (TextView) this.rootView.findViewById(getBodyId());
            this.actionButton = (Button) this.rootView.findViewById(getCtaId());
            if (this.actionButton == null) {
                throw new NullPointerException("ActionButton should not be null");
            }
            this.adChoiceImageView = (ImageView) this.rootView.findViewById(getAdChoiceId());
            this.adChoiceContainer = (ViewGroup) this.rootView.findViewById(getAdChoiceContainerId());
            this.iconContainer = (ViewGroup) this.rootView.findViewById(getIconContainerId());
        }
    }

    @Override
    public final void bindData(final Context context, final NativeAdData nativeAdData) {
        // The badge container is shown only when the data asks for the badge and has a click URL;
        // with no badge image view, the badge is left untouched.
        if (this.adChoiceImageView != null) {
            if (!nativeAdData.showAdChoice || TextUtils.isEmpty(nativeAdData.adFlagClickUrl)) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                this.adChoiceContainer.setVisibility(8);
            } else {
                this.adChoiceContainer.setVisibility(0);
                this.adChoiceImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The listener reads adFlagClickUrl from the captured data on each click,
                        // not at bind time, so the value can differ from the one checked above.
                        if (nativeAdData.adFlagClickUrl == null) {
                            logger.info("No adFlagClickUrl");
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(nativeAdData.adFlagClickUrl));
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the
                        // context is not an activity.
                        intent.addFlags(268435456);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            logger.error("Exception when open url", e);
                        }
                    }
                });
                // Badge image sources in order: resource id, then URL, then drawable; with none of
                // them the container is hidden again.
                if (nativeAdData.adChoiceIconResId != 0) {
                    this.adChoiceImageView.setImageResource(nativeAdData.adChoiceIconResId);
                } else if (!TextUtils.isEmpty(nativeAdData.adChoiceIconUrl)) {
                    AdImageLoader.getInstance().loadImage(this.adChoiceImageView, nativeAdData.adChoiceIconUrl);
                } else if (nativeAdData.adChoiceIconDrawable != null) {
                    this.adChoiceImageView.setImageDrawable(nativeAdData.adChoiceIconDrawable);
                } else {
                    logger.info("No adChoice res id or adChoiceIcon url");
                    this.adChoiceContainer.setVisibility(8);
                }
            }
        }
        // Any non-null icon URL, even an empty one, shows the container and loads the image;
        // otherwise hasIconView alone keeps the container visible without loading anything, and
        // without it the icon area is hidden.
        if (nativeAdData.iconUrl != null) {
            this.iconContainer.setVisibility(0);
            AdImageLoader.getInstance().loadImage(this.iconImageView, nativeAdData.iconUrl);
        } else if (nativeAdData.hasIconView) {
            this.iconContainer.setVisibility(0);
        } else {
            this.iconContainer.setVisibility(8);
        }
        // An empty or null title hides the title view.
        if (TextUtils.isEmpty(nativeAdData.title)) {
            this.titleTextView.setVisibility(8);
        } else {
            this.titleTextView.setText(nativeAdData.title);
            this.titleTextView.setVisibility(0);
        }
        // The body prefers shortDescription and falls back to description; e.g. short "" with
        // description "Fast" shows "Fast", and both empty hides the body.
        if (!TextUtils.isEmpty(nativeAdData.shortDescription)) {
            this.bodyTextView.setVisibility(0);
            this.bodyTextView.setText(nativeAdData.shortDescription);
        } else if (TextUtils.isEmpty(nativeAdData.description)) {
            this.bodyTextView.setVisibility(8);
        } else {
            this.bodyTextView.setVisibility(0);
            this.bodyTextView.setText(nativeAdData.description);
        }
        // Visibility is only set to GONE here; a non-empty text leaves the button's current
        // visibility as it is.
        if (TextUtils.isEmpty(nativeAdData.callToActionText)) {
            this.actionButton.setVisibility(8);
        } else {
            this.actionButton.setText(nativeAdData.callToActionText);
        }
    }

    @Override
    public final AdViewHolder getViewHolder() {
        // Returns null until createView has inflated the layout.
        if (this.rootView == null) {
            return null;
        }
        AdViewHolder adViewHolder = new AdViewHolder();
        adViewHolder.titleView = this.titleTextView;
        adViewHolder.bodyView = this.bodyTextView;
        adViewHolder.iconView = this.iconImageView;
        adViewHolder.ctaButton = this.actionButton;
        adViewHolder.rootView = this.rootView;
        adViewHolder.coverContainer = this.coverContainer;
        adViewHolder.adChoiceContainer = this.adChoiceContainer;
        adViewHolder.iconContainer = this.iconContainer;
        // A visible button (0 is VISIBLE) limits clicks to the button, or to the button with the
        // icon and cover; a hidden button makes the whole root clickable.
        if (this.actionButton.getVisibility() == 0) {
            String str2;
            if (this.providerInfo != null) {
                str2 = this.providerInfo.providerName;
            } else {
                str2 = null;
            }
            // 1 when only the action button may be clicked for this provider
            int buttonOnlyFlag;
            // Button-only mode needs a provider name and config that marks that provider; e.g. a
            // null providerInfo gives 0 and the wider set below.
            if (TextUtils.isEmpty(str2) || !AdConfigUtils.isOnlyButtonClickable(this.adPresenterEntity, str2)) {
                buttonOnlyFlag = 0;
            } else {
                adViewHolder.clickableViews = new View[]{this.actionButton};
                buttonOnlyFlag = 1;
            }
            if (buttonOnlyFlag == 0) {
                // The cover container is null when the layout has no such view, and is then left
                // out of the array.
                if (this.coverContainer == null) {
                    adViewHolder.clickableViews = new View[]{this.actionButton, this.iconContainer};
                } else {
                    adViewHolder.clickableViews = new View[]{this.actionButton, this.iconContainer, this.coverContainer};
                }
            }
        } else {
            adViewHolder.clickableViews = new View[]{this.rootView};
        }
        return adViewHolder;
    }

    @Override
    public final AdRendererConfig getViewIdHolder() {
        // Every id comes from a subclass getter; 0 means the layout has no such part, as
        // NativeBannerPlacement returns for cover and media view.
        AdRendererConfig adRendererConfig = new AdRendererConfig();
        adRendererConfig.titleViewId = getTitleId();
        adRendererConfig.bodyViewId = getBodyId();
        adRendererConfig.ctaViewId = getCtaId();
        adRendererConfig.iconContainerId = getIconContainerId();
        adRendererConfig.adChoiceContainerId = getAdChoiceContainerId();
        adRendererConfig.coverContainerId = getCoverContainerId();
        adRendererConfig.iconViewId = getIconId();
        adRendererConfig.coverImageViewId = getCoverImageId();
        adRendererConfig.adChoiceViewId = getAdChoiceId();
        adRendererConfig.mediaViewId = getMediaViewId();
        return adRendererConfig;
    }
}
