// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    PersonalInfoManager() {
    }

    public Boolean gdprApplies() {
        return null;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return null;
    }

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        listener.onConsentDialogLoadFailed(com.mopub.mobileads.MoPubErrorCode.NO_FILL);
    }

    public void showConsentDialog() {
    }
}
