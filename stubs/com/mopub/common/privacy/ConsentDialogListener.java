// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
