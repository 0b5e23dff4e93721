// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES, EXPLICIT_NO, UNKNOWN, POTENTIAL_WHITELIST, DNT
}
