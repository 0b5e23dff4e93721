// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common;

import android.content.Context;

import java.util.Map;

public abstract class BaseAdapterConfiguration {

    public abstract void initializeNetwork(Context context, Map<String, String> configuration,
                                           OnNetworkInitializationFinishedListener listener);

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getMoPubNetworkName();

    public abstract String getNetworkSdkVersion();
}
