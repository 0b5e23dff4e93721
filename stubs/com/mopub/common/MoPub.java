// Stand-in for the MoPub SDK (5.x API): only the members the project calls. No network, no
// mediation: nothing calls the custom events, and no consent dialog is ever needed.
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {

    private MoPub() {
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return null;
    }

    public static boolean canCollectPersonalInformation() {
        return false;
    }

    public static boolean shouldAllowLegitimateInterest() {
        return false;
    }
}
