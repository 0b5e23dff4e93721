/*
 * Supplies MoPub with the rewarded adapter's constant metadata: version strings, the network name
 * and a null bidding token. Initialization always reports success at once, with the context and
 * configuration left unused.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class SmaatoRewardedAdapterConfiguration extends BaseAdapterConfiguration
{
    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener) {
        // The success callback fires synchronously inside this call; the context and configuration
        // map are never read.
        listener.onNetworkInitializationFinished(this.getClass(), MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        return "21.3.5.0";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull final Context context) {
        return null;
    }

    @Override
    public String getMoPubNetworkName() {
        return "smaato";
    }

    @Override
    public String getNetworkSdkVersion() {
        // Kept as the adapter version above minus its last component.
        return "21.3.5";
    }
}
