// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED, ADAPTER_CONFIGURATION_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, EXPIRED,
    ADAPTER_INITIALIZATION_SUCCESS
}
