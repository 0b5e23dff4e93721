/*
 * Base class for native ad placements that inflate their own layout. Subclasses supply the layout,
 * the resource id of each part (title, body, icon, call-to-action, cover, ad choice, media view),
 * and the code that creates views and binds data. After binding, onViewBound hides a cover
 * container with no children and turns a flash button's effect on or off from config for this
 * presenter.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.model.AdRendererConfig;
import com.welvelix.common.ad.model.AdViewHolder;
import com.welvelix.common.ui.view.FlashButton;

public abstract class AbstractNativeAdPlacement extends AdPlacement {
    public abstract void bindData(Context context, NativeAdData nativeAdData);

    public abstract void createView(Context context, ViewGroup viewGroup);

    protected abstract int getAdChoiceContainerId();

    protected abstract int getAdChoiceId();

    protected abstract int getAdFlagId();

    protected abstract int getBodyId();

    protected abstract int getCoverContainerId();

    protected abstract int getCoverImageId();

    protected abstract int getCtaId();

    protected abstract int getIconContainerId();

    protected abstract int getIconId();

    public abstract int getLayoutId();

    protected abstract int getMediaViewId();

    public abstract AdRendererConfig getViewIdHolder();

    public abstract AdViewHolder getViewHolder();

    protected abstract int getTitleId();

    public AbstractNativeAdPlacement(Context context, String str) {
        super(context, str);
    }

    @Override
    public final void onViewBound(View view) {
        super.onViewBound(view);
        // A cover container with no children would leave blank space; when the layout has no such
        // view, findViewById returns null and the step is skipped.
        ViewGroup viewGroup = (ViewGroup) view.findViewById(getCoverContainerId());
        if (viewGroup != null && viewGroup.getChildCount() <= 0) {
            // 8 is View.GONE, so the container also takes no layout space.
            viewGroup.setVisibility(8);
        }
        Button button = (Button) view.findViewById(getCtaId());
        // instanceof is false for null, so a layout without the call-to-action button, or with a
        // plain Button, is left alone.
        if (button instanceof FlashButton) {
            ((FlashButton) button).setFlashEnabled(AdConfigUtils.isFlashEffectEnabled(this.adPresenterEntity));
        }
    }
}
