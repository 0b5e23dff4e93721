/*
 * Creates AdProviders for one ad network. AdManager registers each factory under getProviderName()
 * and matches that name against ProviderInfo.providerName.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ad.model.AdPresenterEntity;
import com.welvelix.common.ad.model.ProviderInfo;
import com.welvelix.common.ad.provider.AdProvider;

public interface AdProviderFactory {
    String getProviderName();

    void initProvider(Context context);

    AdProvider createAdProvider(Context context, AdPresenterEntity adPresenterEntity, ProviderInfo provider);
}
