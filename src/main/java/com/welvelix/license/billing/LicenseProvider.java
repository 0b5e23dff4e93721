/*
 * Holds the host app's LicenseParams in a static field set by LicenseManager.setInitParams. Every
 * getter returns null until that happens, instead of failing.
 */
package com.welvelix.license.billing;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.Map;

public final class LicenseProvider {

    /**
     * Written without synchronization; isInitialized only tests it for null.
     */
    public static LicenseParams params;

    public static boolean isInitialized(){
        return params != null;
    }

    public static String getChannelId(){
        if (!isInitialized()){
            return null;
        }
        return params.getChannelId();
    }

    public static String getVersionName(){
        if (!isInitialized()){
            return null;
        }
        return params.getVersionName();
    }

    public static String getUserIdentifier(){
        if (!isInitialized()){
            return null;
        }
        return params.getUserIdentifier();
    }

    public static String getAppId() {
        if (!isInitialized()) {
            return null;
        }
        return params.getAppId();
    }

    public static Class<? extends FragmentActivity> getUpgradeActivityClass() {
        if (!isInitialized()) {
            return null;
        }

        return params.getUpgradeActivityClass();
    }

    /**
     * Supplied by the host app. getUpgradePrices, showUpgradePage and onContactUs have no
     * null-guarded wrapper here, so callers must check isInitialized before reaching them through
     * params.
     */
    public interface LicenseParams {
        String getChannelId();
        String getVersionName();
        String getUserIdentifier();
        String getAppId();

        Class<? extends FragmentActivity> getUpgradeActivityClass();
        Map<LicenseUpgradePresenter.UpgradeOption, String> getUpgradePrices();

        void showUpgradePage(Activity activity);

        void onContactUs(FragmentActivity activity);
    }

}
