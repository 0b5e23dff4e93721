/*
 * Keeps the current entitlement on the device as JSON, DES-encrypted under a per-device key, in
 * the "LicenseProfile" preferences. updateLicense writes a new license only when it differs from
 * the stored one and records a downgrade code when a paid or trial license turns Free. It then
 * posts a LicenseChangeEvent on the default EventBus and sends a license_change analytics event.
 * getLicense reverses toJson, so both must use the same JSON keys. One instance serves the process
 * through getInstance, and setInitParams passes host parameters on to LicenseProvider.
 */
package com.welvelix.license.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.AnalyticsManager.ParamsBuilder;
import com.welvelix.common.crypto.CryptoUtils;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.StringUtils;
import com.welvelix.license.model.LicenseSourceType;
import com.welvelix.license.model.LicenseState.EntitlementBase;
import com.welvelix.license.model.LicenseState.FreeLicense;
import com.welvelix.license.model.LicenseState.LifetimeLicense;
import com.welvelix.license.model.LicenseState.SubsLicense;
import com.welvelix.license.model.LicenseState.TimedLicense;
import com.welvelix.license.model.LicenseState.TrialLicense;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.model.LicenseType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {
    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decrypt("3307060A342B1F040A01173A2419091B1D0B330B1315"));
    /**
     * Decrypted once when the class loads, then appended to the hashed Android ID to form
     * encryptionKey.
     */
    private static final String keySuffix = CryptoUtils.decryptWithDefaultKey("374244887599FAE6F0B212150B6E0F7B40E7846035AF71D4");

    private static final String PREF_KEY_LICENSE_INFO = "LicenseInfo";
    private static final String PREF_KEY_LICENSE_DOWNGRADED = "LicenseDowngraded";
    /**
     * Saved as ints under PREF_KEY_LICENSE_DOWNGRADED, so changing a value changes the meaning of
     * codes already stored.
     */
    public static final int DOWNGRADED_STATE_NONE = 0;
    public static final int DOWNGRADED_STATE_LIFETIME_FROM_KEYGEN = 1;
    public static final int DOWNGRADED_STATE_LIFETIME_FROM_THINKSTORE = 2;
    public static final int DOWNGRADED_STATE_SUBS_FROM_PLAY_BILLING = 3;
    public static final int DOWNGRADED_STATE_FROM_TRIAL = 4;
    public static final int DOWNGRADED_STATE_LIFETIME_FROM_PLAYSTORE = 5;

    @SuppressLint("StaticFieldLeak")
    private static LicenseManager instance;
    public Context context;
    public PreferenceStore preferences;
    /**
     * Depends on the Android ID, so data written under one ID is read back with a different key if
     * that ID changes.
     */
    private String encryptionKey;

    private LicenseManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = new PreferenceStore("LicenseProfile");

        encryptionKey = StringUtils.hash(AndroidUtils.getAndroidId(this.context)) + keySuffix;
    }

    @SuppressWarnings("unused")
    public static void setInitParams(LicenseProvider.LicenseParams initParams) {
        if (initParams == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }

        LicenseProvider.LicenseParams checkedParams = initParams;
        if (checkedParams == null) {
            throw new IllegalArgumentException("InitParamsCallback shouldn't be null");
        }

        LicenseProvider.params = checkedParams;
    }

    @SuppressWarnings("unused")
    public static boolean isInitialized() {
        return LicenseProvider.isInitialized();
    }

    /**
     * Double-checked creation under the class lock. The context of the first call is used, and
     * later contexts are ignored.
     */
    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseManager.class) {
                if (instance == null) {
                    instance = new LicenseManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Always builds a LifetimeLicense; getLicense uses it for stored ProLifetime entries.
     */
    public static LifetimeLicense createLicense(LicenseSourceType licenseSourceType, LicenseStatus status) {
        LifetimeLicense license = new LifetimeLicense();
        license.source = licenseSourceType;
        license.status = status;
        return license;
    }

    public static FreeLicense createFreeLicense() {
        FreeLicense freeLicense = new FreeLicense();
        freeLicense.source = LicenseSourceType.NONE;
        freeLicense.status = LicenseStatus.OK;
        return freeLicense;
    }

    public static SubsLicense createPlayProLicense() {
        SubsLicense playSubsLicense = new SubsLicense();
        playSubsLicense.source = LicenseSourceType.PLAY_PRO_IAB;
        playSubsLicense.status = LicenseStatus.OK;
        return playSubsLicense;
    }

    /**
     * Reads the format written by formatDate, in the device's default time zone. Null, empty or
     * unparseable text gives 0, which toJson treats as no date.
     */
    private static long parseDate(String dateString) {
        if (dateString == null || TextUtils.isEmpty(dateString)) {
            return 0;
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = format.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            LOG.error("ParseException:", e);
            return 0;
        }
    }

    /**
     * Precision is whole seconds, so a stored time loses its milliseconds: 10500 ms reads back as
     * 10000.
     */
    private static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
    }

    /**
     * 更新License
     *
     * @param newLicense the new license
     */
    public final void updateLicense(EntitlementBase newLicense) {
        EntitlementBase originLicense = getLicense();
        // No-op when nothing changes: both sides are null, or the two are equal by
        // EntitlementBase.equals.
        if (originLicense == null && newLicense == null) {
            return;
        }
        if (originLicense != null && originLicense.equals(newLicense)) {
            return;
        }

        // save to preferences
        if (newLicense == null) {
            preferences.putString(context, PREF_KEY_LICENSE_INFO, null);

        } else {
            String licenseStoreString = toJson(newLicense);
            // toJson returns null on a JSONException; in that case the stored value is left as it
            // was.
            if (licenseStoreString != null) {
                // Encrypted with the per-device key, which getLicense uses to decrypt.
                String encryptedLicenseInfo = CryptoUtils.encryptDes(encryptionKey, licenseStoreString);
                preferences.putString(context, PREF_KEY_LICENSE_INFO, encryptedLicenseInfo);
            }
        }

        // notify the license change
        if (originLicense != null && newLicense != null) {
            LOG.notice("notifyLicenseChanged, " + originLicense.getType() + "(" + originLicense.source
                    + ") -> " + newLicense.getType() + "(" + newLicense.source + ")");
            // 降级到Free时, 记录原来的type
            LicenseType originType = originLicense.getType();
            LicenseType newType = newLicense.getType();
            // ProLifetime to Free is coded by the old source, while ProSubs to Free and Trial to
            // Free have fixed codes. Any other change between two licenses resets the code to
            // NONE.
            if (originType == LicenseType.ProLifetime && newType == LicenseType.Free) {
                if (originLicense.source == LicenseSourceType.PLAY_PRO_KEY) {
                    saveDowngradedState(DOWNGRADED_STATE_LIFETIME_FROM_KEYGEN);

                } else if (originLicense.source == LicenseSourceType.THINK_STORE) {
                    saveDowngradedState(DOWNGRADED_STATE_LIFETIME_FROM_THINKSTORE);

                } else if (originLicense.source == LicenseSourceType.PLAY_PRO_IAB) {
                    saveDowngradedState(DOWNGRADED_STATE_LIFETIME_FROM_PLAYSTORE);

                } else {
                    // The new license is already saved when this throws, and neither the event nor
                    // the analytics call is sent.
                    throw new IllegalArgumentException("Unexpected licenseSourceType: " + originLicense.source);

                }

            } else if (originType == LicenseType.ProSubs && newType == LicenseType.Free) {
                saveDowngradedState(DOWNGRADED_STATE_SUBS_FROM_PLAY_BILLING);

            } else if (originType == LicenseType.Trial && newType == LicenseType.Free) {
                saveDowngradedState(DOWNGRADED_STATE_FROM_TRIAL);

            } else {
                saveDowngradedState(DOWNGRADED_STATE_NONE);
            }
        } else {
            // The first license saved, or a license cleared to null, also resets the code to NONE.
            saveDowngradedState(DOWNGRADED_STATE_NONE);
        }

        // Send event bus
        EventBus.getDefault().post(new LicenseChangeEvent(originLicense, newLicense));

        // 统计License变化
        AnalyticsManager.getInstance().sendEvent("license_change",
                ParamsBuilder.valueParams((originLicense != null ? originLicense.getType() : "empty")
                        + "_to_" + (newLicense != null ? newLicense.getType() : "empty")));
    }

    /**
     * 查询是否pro
     */
    public final boolean isPro() {

        // Decrypts and parses the stored license on every call; having no license counts as not
        // pro.
        EntitlementBase license = getLicense();
        return license != null && LicenseType.isPro(license.getType());
    }

    /**
     * return current license
     *
     * @return null if no valid license is stored
     */
    public final EntitlementBase getLicense() {
        // Returns null when nothing is stored, decryption gives null, a required key is missing,
        // or the type is not ProLifetime, ProSubs, Trial or Free.
        String encryptedLicenseInfo = preferences.getString(context, PREF_KEY_LICENSE_INFO, null);
        if (encryptedLicenseInfo == null) {
            return null;
        }
        String licenseJson = CryptoUtils.decryptDes(encryptionKey, encryptedLicenseInfo);
        if (licenseJson == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(licenseJson);
            LicenseType licenseType = LicenseType.fromCode(object.getInt("type"));
            int licenseSourceTypeCode = object.getInt("license_source_type");
            LicenseStatus status = LicenseStatus.fromCode(object.getInt("status"));
            LicenseSourceType licenseSourceType = LicenseSourceType.fromCode(licenseSourceTypeCode);

            if (licenseType == LicenseType.ProLifetime) {
                return createLicense(licenseSourceType, status);
            } else if (licenseType == LicenseType.ProSubs || licenseType == LicenseType.Trial) {
                String beginDate = object.getString("begin_date");
                String endDate = object.getString("end_date");
                // license_period_month is optional and defaults to 0.
                int period = object.optInt("license_period_month", 0);

                TimedLicense timedLicense;
                if (licenseType == LicenseType.ProSubs) {
                    timedLicense = new SubsLicense();
                    ((SubsLicense) timedLicense).purchaseToken = object.getString("purchase_token");
                    ((SubsLicense) timedLicense).active = object.getBoolean("purchase_state_valid");
                    ((SubsLicense) timedLicense).productId = object.getString("subscription_product_id");
                } else {
                    timedLicense = new TrialLicense();
                }
                timedLicense.source = licenseSourceType;
                timedLicense.status = status;
                timedLicense.startTime = parseDate(beginDate);
                timedLicense.expiryTime = parseDate(endDate);
                timedLicense.period = period;
                return timedLicense;
            } else if (licenseType == LicenseType.Free) {
                FreeLicense freeLicense = new FreeLicense();
                freeLicense.source = licenseSourceType;
                freeLicense.status = status;
                // A missing flag reads as false.
                freeLicense.trialUsed = object.has("is_trial_license_created") && object.getBoolean("is_trial_license_created");
                return freeLicense;
            }
        } catch (JSONException e) {
            // A missing or mistyped key ends here, and the method returns null.
            LOG.error(e);
        }
        return null;
    }


    /**
     * Mirrors getLicense key by key. Dates are written only when greater than 0, and subscription
     * fields only for SubsLicense. Returns null for a null license or on a JSONException.
     */
    private static String toJson(EntitlementBase license) {
        if (license == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", license.getType().code);
            object.put("license_source_type", license.source.code);
            object.put("status", license.status.code);
            if (license instanceof TimedLicense) {
                object.put("license_period_month", ((TimedLicense) license).period);
                if ((((TimedLicense) license).startTime > 0)) {
                    object.put("begin_date", formatDate(((TimedLicense) license).startTime));
                }
                if ((((TimedLicense) license).expiryTime > 0)) {
                    object.put("end_date", formatDate(((TimedLicense) license).expiryTime));
                }
                if (license instanceof SubsLicense) {
                    object.put("purchase_token", ((SubsLicense) license).purchaseToken);
                    object.put("purchase_state_valid", ((SubsLicense) license).active);
                    object.put("subscription_product_id", ((SubsLicense) license).productId);
                }
            } else if (license instanceof FreeLicense) {
                object.put("is_trial_license_created", ((FreeLicense) license).trialUsed);
            }
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Overwrites the single stored downgrade code, which getDowngradedState reads back.
     */
    public final void saveDowngradedState(int state) {
        preferences.putInt(context, PREF_KEY_LICENSE_DOWNGRADED, state);
    }

    public final int getDowngradedState() {
        // NONE when nothing has been saved yet.
        return preferences.getInt(context, PREF_KEY_LICENSE_DOWNGRADED, DOWNGRADED_STATE_NONE);
    }

    @SuppressWarnings("WeakerAccess")
    public static class LicenseChangeEvent {
        private EntitlementBase oldLicense;
        private EntitlementBase newLicense;

        LicenseChangeEvent(EntitlementBase oldLicense, EntitlementBase newLicense) {
            this.oldLicense = oldLicense;
            this.newLicense = newLicense;
        }
    }
}
