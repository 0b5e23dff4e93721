/*
 * Identifies an ad presenter by placement id and ad type, and picks the name it is shown and
 * compared under. The constructor asks AdConfigUtils whether MVP is on for the Interstitial or
 * NativeAndBanner type. If it is, the display name comes from the configured MVP presenter, with a
 * fixed default when none is set, and isMvpEnabled becomes true. Otherwise the display name is the
 * placement id itself. equals compares the MVP flag, display name and placement id, and toString
 * adds the placement id only for MVP entities.
 */
package com.welvelix.common.ad.model;

import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdConfigUtils;
import com.welvelix.common.ad.presenter.AdType;

public final class AdPresenterEntity {
    private static final ThinkLog logger = ThinkLog.forTag("AdPresenterEntity");

    public String placementId;
    public AdType adType;
    public String displayName;
    public boolean isMvpEnabled = false;

    public AdPresenterEntity(String str, AdType type) {
        this.placementId = str;
        this.adType = type;
        if (this.adType == AdType.Interstitial && AdConfigUtils.isMVPEnabled(this.placementId, this.adType)) {
            this.displayName = AdConfigUtils.getMVPAdPresenter(this.placementId);
            if (TextUtils.isEmpty(this.displayName)) {
                this.displayName = "I_MVP";
            }
            this.isMvpEnabled = true;
        } else if (this.adType != AdType.NativeAndBanner || !AdConfigUtils.isMVPEnabled(this.placementId, this.adType)) {
            this.displayName = str;
        } else {
            this.displayName = AdConfigUtils.getMVPAdPresenter(this.placementId);
            if (TextUtils.isEmpty(this.displayName)) {
                this.displayName = "NB_MVP";
            }
            this.isMvpEnabled = true;
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(this.displayName);
        // Example: display name I_MVP and placement p1 give "[I_MVP(p1), Type: <typeName>]"; a
        // non-MVP entity shows only its display name before the type.
        stringBuilder.append(this.isMvpEnabled ? "(" + this.placementId + ")" : "");
        stringBuilder.append(", Type: ");
        stringBuilder.append(this.adType.typeName);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AdPresenterEntity)) {
            return false;
        }
        AdPresenterEntity adPresenterEntity = (AdPresenterEntity) o;
        // All three of MVP flag, display name and placement id must agree; TextUtils.equals counts
        // two nulls as equal.
        if (adPresenterEntity.isMvpEnabled != this.isMvpEnabled) {
            return false;
        }
        if (TextUtils.equals(adPresenterEntity.displayName, this.displayName)) {
            if (TextUtils.equals(adPresenterEntity.placementId, this.placementId)) {
                return true;
            }
        }
        return false;
    }
}
