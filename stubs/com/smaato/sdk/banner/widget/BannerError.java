// Stand-in for the Smaato NextGen SDK: only the members the ad providers call. No network: every
// load is answered "no ad available" on the main looper.
package com.smaato.sdk.banner.widget;

public enum BannerError {
    NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR
}
