package com.alsato.boost.common.config;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The device's country (as the user's region for remote config, ads and promotions), the rules
 * that hang on it, the app's version, and a few formatters the features share.
 * <p>
 * The country code is worked out once and kept until {@link #refresh()}; the developer console can
 * fake it. Sales and upgrade offers are switched off where the app cannot be bought (mainland China,
 * which has no Google Play); the premium gates stay everywhere.
 */
public final class CountryCodeProvider {

    private static final int VERSION_CODE = 222;
    private static final String VERSION_NAME = "2.2.2";
    private static final String PACKAGE_NAME = "com.alsato.boost.prime";

    /**
     * Regions that celebrate the Spring Festival.
     */
    private static final String[] SPRING_FESTIVAL_REGIONS = {"CN", "HK", "MO", "TW", "SG", "MY"};

    /**
     * Result screens between two rate prompts and between two share prompts.
     */
    private static final int RATE_INTERVAL = 3;
    private static final int SHARE_INTERVAL = 4;

    private static volatile CountryCodeProvider instance;

    private volatile String countryCode;

    private CountryCodeProvider() {
    }

    public static CountryCodeProvider getInstance() {
        if (instance == null) {
            synchronized (CountryCodeProvider.class) {
                if (instance == null) {
                    instance = new CountryCodeProvider();
                }
            }
        }
        return instance;
    }

    public static void initSdk() {
        getInstance();
    }

    /**
     * The country is worked out again on its next use (the SIM or the network may have changed).
     */
    public static void refresh() {
        getInstance().countryCode = null;
    }

    public static void refreshSdk() {
        refresh();
    }

    /**
     * Drops a faked country and the cached one.
     */
    public static void resetCountryCode(Context context) {
        AppPrefs.setFakeRegion(context, null);
        refresh();
    }

    /**
     * Upper-case ISO country code: the developer console's fake region if set, else the mobile
     * network's country (with a SIM), else the locale's.
     */
    public static String getCountryCode(Context context) {
        String fakeRegion = AppPrefs.getFakeRegion(context);
        if (!TextUtils.isEmpty(fakeRegion)) {
            return fakeRegion;
        }
        CountryCodeProvider provider = getInstance();
        String code = provider.countryCode;
        if (code == null) {
            code = AndroidUtils.getCountryCode(context);
            provider.countryCode = code;
        }
        return code;
    }

    public static String getRegion(Context context) {
        return getCountryCode(context);
    }

    public static boolean isChinaRegion(Context context) {
        return "CN".equalsIgnoreCase(getCountryCode(context));
    }

    public static boolean isSpringFestivalRegion(Context context) {
        String code = getCountryCode(context);
        for (String region : SPRING_FESTIVAL_REGIONS) {
            if (region.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * From mid January to the end of February, when the Spring Festival falls.
     */
    public static boolean isSpringFestivalSeason(Context context) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return (month == Calendar.JANUARY && day >= 15) || month == Calendar.FEBRUARY;
    }

    public static boolean isCountryRestricted(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isPromotionBlocked(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isPromotionDisabled(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isRedeemDisabled(Context context) {
        return isChinaRegion(context);
    }

    /**
     * Always false: the empty-folder premium gate sits behind this, so no region may switch it off.
     */
    public static boolean isUpgradeSuggestionDisabled(Context context) {
        return false;
    }

    /**
     * The premium gates always apply: no region or setting lets a caller skip the licence check.
     */
    public static boolean shouldSkipPremiumCheck(Context context) {
        return false;
    }

    /**
     * The premium marks on the tools list.
     */
    public static boolean shouldHideRemark(Context context) {
        return isChinaRegion(context);
    }

    /**
     * Ads open their links in the browser where there is no Play Store.
     */
    public static boolean shouldUseBrowser(Context context) {
        return isChinaRegion(context);
    }

    /**
     * Whether the result screen just counted should ask for a rating: not after the user rated,
     * and then every {@value #RATE_INTERVAL} result screens.
     */
    public static boolean shouldShowRateStars(Context context) {
        if (AppPrefs.isRateNeverShow(context) || isChinaRegion(context)) {
            return false;
        }
        int showTimes = AppPrefs.getTaskResultShowTimes(context);
        return showTimes - AppPrefs.getOperationCountWhenShowRateDialog(context) >= RATE_INTERVAL;
    }

    /**
     * Whether the result screen just counted should offer sharing the app: every
     * {@value #SHARE_INTERVAL} result screens.
     */
    public static boolean shouldShowAppShare(Context context) {
        int showTimes = AppPrefs.getTaskResultShowTimes(context);
        return showTimes - AppPrefs.getOperationCountWhenShowShare(context) >= SHARE_INTERVAL;
    }

    /**
     * Before Android 7.1 a service can be put in the foreground and its notification removed
     * again, which keeps it alive; from 7.1 on the notification would stay.
     */
    public static boolean shouldStartForeground() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    public static boolean isForegroundServiceNeeded() {
        return shouldStartForeground();
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * The installed version's name, or the built-in one when the package has none.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!TextUtils.isEmpty(info.versionName)) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed under its own name: the built-in version.
        }
        return VERSION_NAME;
    }

    public static String getAppVersion() {
        return VERSION_NAME;
    }

    public static int getAppVersionCode() {
        return VERSION_CODE;
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    public static void showUpgradePage(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity");
        intent.putExtra("key_from_media", "LicenseProvider");
        activity.startActivity(intent);
    }

    /**
     * A rating below five stars: the user is thanked, the store is not opened.
     */
    public static void onLowRating(Activity activity) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, R.string.boost_common_thanks_for_rating, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.boost_common_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Time of day, for example "09:05".
     */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Date and time of a call, for example "2019/04/18 09:05".
     */
    public static String formatCallTime(long timeMillis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A count as the range analytics report it: "0", "1", "2-5", "6-10", "11-20", "21-50",
     * "51-100" or "100+".
     */
    public static String getCountRange(int count) {
        if (count <= 1) {
            return String.valueOf(Math.max(count, 0));
        } else if (count <= 5) {
            return "2-5";
        } else if (count <= 10) {
            return "6-10";
        } else if (count <= 20) {
            return "11-20";
        } else if (count <= 50) {
            return "21-50";
        } else if (count <= 100) {
            return "51-100";
        }
        return "100+";
    }

    public static String toCountRange(int count) {
        return getCountRange(count);
    }

    public static String bucketCount(int count) {
        return getCountRange(count);
    }

    /**
     * Milliseconds as whole seconds, for analytics.
     */
    public static String toSeconds(long millis) {
        return String.valueOf(millis / 1000);
    }
}
