/*
 * Two entry points for license refresh, implemented by LicenseCheckerImpl.
 */
package com.welvelix.license.check;

public interface LicenseChecker {

    void refreshLicense();

    void checkLicenseIfNeeded();

}
