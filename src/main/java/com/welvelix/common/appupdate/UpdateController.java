/*
 * Decides whether and how to offer an app update, based on a remote config object of
 * latest-version settings and a preference store of local state. checkUpdate first looks for an
 * APK already downloaded in background mode and shows the dialog for it if its version is newer
 * than the running app. Otherwise it fetches the remote version info, applies the minimum-version
 * and daily-frequency checks, and hands the result to handleNewVersion, which either shows the
 * dialog or starts a background download. The download services call back into installApk,
 * onDownloadCancelled and onDownloadFailed, and the dialog calls onNegativeClick. appInfoProvider
 * must be set before checkUpdate or canSkip run, and a static updating flag blocks a second
 * background download until a callback clears it.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.PreferenceStore;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.ConfigArray;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.LocaleUtils;

import java.io.File;
import java.util.Locale;

/**
 * 此工具用于控制升级弹框。基于GTM的远程配置数据，根据外部的情况做行为的调整，例如判断升级频率等。
 */
public class UpdateController {

    static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("321F0B052B023508011B16300B1A021D"));

    /**
     * The intent extra key shared by both download services for the parcelled VersionInfo.
     */
    static final String EXTRA_VERSION_INFO = "version_info";

    private static UpdateController instance;
    /**
     * Holds SkippedLatestVersionCode, LastCheckTime and the DownloadedApk* keys that describe a
     * finished background download.
     */
    private PreferenceStore storage;

    // Whether an apk is being downloaded in background
    private static volatile boolean updating = false;

    /**
     * APP 的信息
     */
    public interface AppInfoProvider {
        /**
         * 当前 App 版本号
         */
        int getVersionCode();

        /**
         * 图片加载工具
         */
        void loadImage(String imageUrl, ImageView imageView);

        /**
         * 通知的主题色
         */
        int getThemeColor();

        /**
         * APP 名称
         */
        String getAppName();
    }

    /**
     * 更新的模式
     */
    public enum UpdateMode {
        /**
         * Each value string is matched case-insensitively against the remote config. The parcel
         * stores name(), which is the same text here.
         */
        OpenUrl("OpenUrl"),

        DownloadForeground("DownloadForeground"),

        DownloadBackground("DownloadBackground"),
        ;

        String value;

        UpdateMode(String value) {
            this.value = value;
        }
    }

    /**
     * 新版本的信息
     */
    public static class VersionInfo implements Parcelable {
        /** GTM: LatestVersionCode */
        public long versionCode;

        /** GTM: LatestVersionName */
        public String versionName;

        /** GTM: LatestVersionDescription */
        public String[] descriptions;

        /** GTM: LatestVersionUpdateMode */
        public UpdateMode updateMode;

        /** GTM: LatestVersionMinAndroidVersionCode */
        public long minAndroidVersionCode;

        /** GTM: LatestVersionMinSkippableVersionCode, default=0 */
        public long minSkippableVersionCode = 0;

        /** GTM: LatestVersionDownloadUrl */
        public String downloadUrl;

        /** GTM: LatestVersionImageUrl */
        public String imageUrl;

        // For update mode DownloadForeground & DownloadBackground

        /** GTM: LatestVersionApkMd5 */
        public String md5;

        /** APK文件在本地的存放路径 */
        public String apkFilePath;

        // Other config items

        /** GTM: LatestVersionUnskippableMode ["ForceUpdate", "ShowNextTime"], default="ShowNextTime" */
        public String unskippableMode;

        /** GTM: LatestVersionFrequencyMode ["Daily", "Launch"] */
        public String frequencyMode;

        /** GTM: LatestVersionTitle */
        public String title;

        public VersionInfo() {}

        /**
         * Fields must be read in exactly the order writeToParcel writes them. A null mode string
         * leaves updateMode null, while an unknown name makes valueOf throw.
         */
        public VersionInfo(Parcel in) {
            versionCode = in.readLong();
            versionName = in.readString();
            descriptions = in.createStringArray();
            String updateModeString = in.readString();
            if (updateModeString != null) {
                updateMode = UpdateMode.valueOf(updateModeString);
            }
            minSkippableVersionCode = in.readLong();
            downloadUrl = in.readString();
            md5 = in.readString();
            apkFilePath = in.readString();
            title = in.readString();
            imageUrl = in.readString();
            unskippableMode = in.readString();
            frequencyMode = in.readString();
            minAndroidVersionCode = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field has to be written and read at the same position, or every field after
            // it is misread.
            dest.writeLong(versionCode);
            dest.writeString(versionName);
            dest.writeStringArray(descriptions);
            dest.writeString(updateMode == null ? null: updateMode.name());
            dest.writeLong(minSkippableVersionCode);
            dest.writeString(downloadUrl);
            dest.writeString(md5);
            dest.writeString(apkFilePath);
            dest.writeString(title);
            dest.writeString(imageUrl);
            dest.writeString(unskippableMode);
            dest.writeString(frequencyMode);
            dest.writeLong(minAndroidVersionCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcelable contract requires this CREATOR so intents can rebuild a VersionInfo from
         * a parcel.
         */
        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel in) {
                return new VersionInfo(in);
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        @Override
        public String toString() {
            // Lists descriptions by count only. apkFilePath and minAndroidVersionCode are left
            // out.
            StringBuilder sb = new StringBuilder();
            sb.append("versionCode: ").append(versionCode)
                    .append("\n")
                    .append("versionName: ").append(versionName)
                    .append("\n")
                    .append("descriptions: ").append(descriptions == null ? 0 : descriptions.length)
                    .append("\n")
                    .append("updateMode: ").append(updateMode)
                    .append("\n")
                    .append("minSkippableVersionCode: ").append(minSkippableVersionCode)
                    .append("\n")
                    .append("downloadUrl: ").append(downloadUrl)
                    .append("\n")
                    .append("imageUrl: ").append(imageUrl)
                    .append("\n")
                    .append("title: ").append(title)
                    .append("\n")
                    .append("unskippableMode: ").append(unskippableMode)
                    .append("\n")
                    .append("frequencyMode: ").append(frequencyMode)
                    .append("\n")
                    .append("MD5: ").append(md5);
            return sb.toString();
        }
    }

    /** 应用的信息 */
    public AppInfoProvider appInfoProvider;

    /**
     * Every controller instance reads and writes the same preference store, named
     * "UpdateController".
     */
    private UpdateController() {
        storage = new PreferenceStore("UpdateController");
    }

    /**
     * Creates the instance on the first call while holding the class lock. It checks again after
     * taking the lock, so two racing callers still end up with one instance.
     */
    public static UpdateController getInstance() {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when the key is missing, which lets the caller fall back to a less specific
     * key. An empty array yields an empty result rather than null.
     */
    private static String[] getStringArray(ConfigObject latestVersionObj, String key) {
        ConfigArray array = latestVersionObj.getArray(key);
        if (array == null) {
            return null;
        }
        String[] result = new String[array.jsonArray.length()];
        for (int i = 0; i < array.jsonArray.length(); ++i) {
            result[i] = array.jsonArray.optString(i);
        }
        return result;
    }

    /**
     * 获取远程配置的新版本信息
     * @return null if fetch failed
     */
    private static VersionInfo fetchVersionInfo() {
        // Returns null until remote config is ready, and checkUpdate then does nothing on this
        // call.
        if (!RemoteConfigManager.getInstance().isReady()) {
            return null;
        }

        VersionInfo latestVersionInfo = new VersionInfo();
        ConfigObject latestVersionObj = RemoteConfigManager.getInstance().getJsonObject(new RemoteConfigKey("com_AppUpdate"));
        logger.detail("Update data: " + latestVersionObj);
        if (latestVersionObj == null) {
            return null;
        }
        // A missing LatestVersionCode becomes 0, which is never above a real current version, so
        // no update is offered.
        latestVersionInfo.versionCode = latestVersionObj.getIntOrDefault("LatestVersionCode", 0);
        latestVersionInfo.versionName = latestVersionObj.getStringOrDefault("LatestVersionName", null);
        latestVersionInfo.minAndroidVersionCode = latestVersionObj.getIntOrDefault("LatestVersionMinAndroidVersionCode", 0);

        Locale locale = LocaleUtils.getLocale();

        // 规则：
        // 1. 按Locale找描述
        // 2. 退化到按language找描述
        // 3. 退化到单独的找描述
        if (locale != null) {
            // For an en-US locale the lookup tries "LatestVersionDescription_en_US", then
            // "LatestVersionDescription_en", then plain "LatestVersionDescription".
            latestVersionInfo.descriptions = getStringArray(latestVersionObj,
                    "LatestVersionDescription_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());

            if (latestVersionInfo.descriptions == null) {
                latestVersionInfo.descriptions = getStringArray(latestVersionObj,
                        "LatestVersionDescription_" + locale.getLanguage().toLowerCase());
            }
        }
        if (latestVersionInfo.descriptions == null) {
            latestVersionInfo.descriptions = getStringArray(latestVersionObj, "LatestVersionDescription");
        }

        if (latestVersionInfo.descriptions != null && latestVersionInfo.descriptions.length > 0) {
            for (int i = 0; i < latestVersionInfo.descriptions.length; ++i) {
                latestVersionInfo.descriptions[i] = latestVersionInfo.descriptions[i].trim();
            }
        }

        // Matching ignores case, so "downloadbackground" selects DownloadBackground. A missing or
        // unrecognised mode falls back to OpenUrl.
        String updateMode = latestVersionObj.getStringOrDefault("LatestVersionUpdateMode", null);
        if (UpdateMode.OpenUrl.value.equalsIgnoreCase(updateMode)) {
            latestVersionInfo.updateMode = UpdateMode.OpenUrl;

        } else if (UpdateMode.DownloadForeground.value.equalsIgnoreCase(updateMode)) {
            latestVersionInfo.updateMode = UpdateMode.DownloadForeground;

        } else if (UpdateMode.DownloadBackground.value.equalsIgnoreCase(updateMode)) {
            latestVersionInfo.updateMode = UpdateMode.DownloadBackground;

        } else {
            latestVersionInfo.updateMode = UpdateMode.OpenUrl;
        }

        latestVersionInfo.downloadUrl = latestVersionObj.getStringOrDefault("LatestVersionDownloadUrl", null);
        latestVersionInfo.md5 = latestVersionObj.getStringOrDefault("LatestVersionApkMd5", null);
        latestVersionInfo.minSkippableVersionCode = latestVersionObj.getIntOrDefault("LatestVersionMinSkippableVersionCode", 0);
        latestVersionInfo.unskippableMode = latestVersionObj.getStringOrDefault("LatestVersionUnskippableMode", "ShowNextTime");
        latestVersionInfo.imageUrl = latestVersionObj.getStringOrDefault("LatestVersionImageUrl", null);
        latestVersionInfo.frequencyMode = latestVersionObj.getStringOrDefault("LatestVersionFrequencyMode", "Daily");

        // 规则：
        // 1. 按Locale找标题
        // 2. 退化到按language找标题
        // 3. 退化到单独的找标题
        if (locale != null) {
            // Titles follow the same locale-to-language-to-plain fallback as the descriptions, and
            // the title stays null if no key matches.
            latestVersionInfo.title = latestVersionObj.getStringOrDefault(
                    "LatestVersionTitle_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase(), null);

            if (latestVersionInfo.title == null) {
                latestVersionInfo.title = latestVersionObj.getStringOrDefault(
                        "LatestVersionTitle_" + locale.getLanguage().toLowerCase(), null);
            }
        }
        if (latestVersionInfo.title == null) {
            latestVersionInfo.title = latestVersionObj.getStringOrDefault("LatestVersionTitle", null);
        }

        // This only logs a message. With minSkippableVersionCode at 0 or below,
        // isForceUpdateRequired returns false, so ForceUpdate has no effect.
        if ("ForceUpdate".equalsIgnoreCase(latestVersionInfo.unskippableMode)) {
            if (latestVersionInfo.minSkippableVersionCode <= 0) {
                logger.debug("LatestVersionUnskippableMode ForceUpdate can not work without LatestVersionUnskippableMode");
            }
        }

        logger.detail(latestVersionInfo.toString());

        return latestVersionInfo;
    }

    /**
     * Clears every DownloadedApk* key. The stored file path is read before it is cleared, so the
     * file it names can still be deleted.
     */
    private static void resetUpdateInfo(Context context, PreferenceStore storage) {
        storage.putLong(context, "DownloadedApkVersionCode", 0);
        storage.putString(context, "DownloadedApkVersionName", null);
        storage.putString(context, "DownloadedApkVersionDescription", null);
        storage.putLong(context, "DownloadedApkMinSkippableVersionCode", 0);

        // Delete downloaded apk
        String filePath = storage.getString(context, "DownloadedApkFilePath", null);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        storage.putString(context, "DownloadedApkFilePath", null);
    }

    /**
     * 根据远程信息决定升级采用的模式
     * @param versionInfo 远程版本信息
     */
    private void handleNewVersion(Activity activity, Context context, int currentVersionCode, VersionInfo versionInfo) {
        // If new version found
        logger.detail("Version from GTM: " + versionInfo.versionCode);
        // Example: with current 120, remote 125 and SkippedLatestVersionCode 125, the second check
        // returns and no dialog is shown.
        if (versionInfo.versionCode <= currentVersionCode) {
            logger.detail("No new version found");
            return;
        }

        long skippedVersionCode = storage.getLong(context, "SkippedLatestVersionCode", 0);
        if (versionInfo.versionCode <= skippedVersionCode) {
            logger.notice("Version is skipped, skipped version code=" + skippedVersionCode);
            return;
        }

        logger.notice("Got new version from GTM, " + versionInfo.versionCode + "-" + versionInfo.versionName);

        // These modes do not reuse a background download, so any stored APK record and the whole
        // download directory are cleared before the dialog.
        if (versionInfo.updateMode == UpdateMode.OpenUrl
                || versionInfo.updateMode == UpdateMode.DownloadForeground) {
            // clean
            resetUpdateInfo(context, storage);
            FileUtils.deleteRecursively(new File(getDownloadDir(context)));
            showUpdateDialog(activity, versionInfo);

        } else if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            String filePath = storage.getString(activity, "DownloadedApkFilePath", null);

            // If the apk file for this version has been downloaded, ask the user to install it
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                long downloadedVersionCode = storage.getLong(activity, "DownloadedApkVersionCode", 0);
                if (downloadedVersionCode == versionInfo.versionCode) {
                    logger.notice("Apk of this version has already been downloaded, ask user to install it directly.");
                    versionInfo.apkFilePath = filePath;
                    showUpdateDialog(activity, versionInfo);
                }
                return;
            }

            // Stops a second service start while an earlier background download has not yet
            // reported back through installApk, onDownloadCancelled or onDownloadFailed.
            if (updating) {
                logger.notice("Already being downloading apk background, skip it.");
                return;
            }

            updating = true;
            // The target path is set here, before start, because the service builds its download
            // task from versionInfo.apkFilePath.
            versionInfo.apkFilePath = getApkFilePath(activity, versionInfo.downloadUrl);
            DownloadBackgroundService4Update.start(activity, versionInfo);

        } else {
            logger.debug("Should not be here!");
        }
    }

    /**
     * A FragmentActivity gets the dialog fragment. Any other activity starts UpdateDialogActivity
     * with the version info as an extra.
     */
    private static void showUpdateDialog(Activity activity, VersionInfo versionInfo) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            UpdateDialogFragment updateDialogFragment = UpdateDialogFragment.newInstance(versionInfo);
            updateDialogFragment.showWithTag(fragmentActivity, "UpdateDialogFragment");

        } else {
            Intent intent = new Intent(activity, UpdateDialogActivity.class);
            intent.putExtra(UpdateDialogActivity.EXTRA_VERSION_INFO, versionInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Phase one offers an already downloaded APK and returns if it does. Phase two checks the
     * remote config. Throws IllegalStateException if appInfoProvider is unset and the activity is
     * not finishing.
     */
    public static void checkUpdate(Activity activity) {
        UpdateController instance = UpdateController.getInstance();
        
        boolean showLocalUpdateDialog = false;

        // No update should be checked if the activity is finishing
        if (!activity.isFinishing()) {
            if (instance.appInfoProvider == null) {
                throw new IllegalStateException("Not inited");
            }

            // Every branch that finds no usable downloaded file resets the stored download info,
            // so stale keys never survive a check.
            String downloadedApkFilePath = instance.storage.getString(activity, "DownloadedApkFilePath", null);
            if (TextUtils.isEmpty(downloadedApkFilePath)) {
                logger.notice("No DownloadedApkFilePath, reset update info.");
                resetUpdateInfo(activity, instance.storage);

            } else {
                boolean hasDownloadedApkFile = new File(downloadedApkFilePath).exists();
                if (!hasDownloadedApkFile) {
                    logger.notice("DownloadedApkFile does not exist, reset update info, DownloadedApkFilePath=" + downloadedApkFilePath);
                    resetUpdateInfo(activity, instance.storage);

                } else {
                    long downloadedApkVersionCode = instance.storage.getLong(activity, "DownloadedApkVersionCode", 0);
                    int currentVersionCode = instance.appInfoProvider.getVersionCode();
                    // Example: a stored 130 with current 130 means the update is already
                    // installed, so the record and its file are removed.
                    if (downloadedApkVersionCode <= currentVersionCode) {
                        logger.notice("DownloadedApk version is not bigger than current version, " +
                                "downloadedApkVersionCode=" + downloadedApkVersionCode
                                + ", currentVersionCode=" + currentVersionCode);

                        resetUpdateInfo(activity, instance.storage);

                    } else {
                        // show dialog for the downloaded apk
                        logger.notice("DownloadedApk for update is available, "
                                + currentVersionCode + " -> " + downloadedApkVersionCode);

                        VersionInfo versionInfo = new VersionInfo();
                        versionInfo.updateMode = UpdateMode.DownloadBackground;
                        versionInfo.versionName = instance.storage.getString(activity, "DownloadedApkVersionName", null);
                        versionInfo.minSkippableVersionCode = instance.storage.getLong(activity, "DownloadedApkMinSkippableVersionCode", 0);
                        String description = instance.storage.getString(activity, "DownloadedApkVersionDescription", null);
                        if (description != null) {
                            // installApk joins descriptions with a trailing "|". Because
                            // String.split drops trailing empty strings, "Fix A|Fix B|" becomes
                            // two entries.
                            versionInfo.descriptions = description.split("\\|");
                        }
                        versionInfo.apkFilePath = downloadedApkFilePath;
                        showUpdateDialog(activity, versionInfo);

                        showLocalUpdateDialog = true;
                    }
                }
            }
        }

        if (showLocalUpdateDialog) {
            return;
        }

        // getInstance returns the same singleton, so this reassignment still points at the same
        // object.
        instance = UpdateController.getInstance();
        // No update should be checked if the activity is finishing
        if (activity.isFinishing()) {
            return;
        }
        if (instance.appInfoProvider == null) {
            throw new IllegalStateException("Not inited");
        }

        Context appContext = activity.getApplicationContext();
        int currentVersionCode = instance.appInfoProvider.getVersionCode();
        logger.detail("Check new version. Current version: " + currentVersionCode);
        VersionInfo versionInfo = fetchVersionInfo();
        if (versionInfo != null) {
            // The comparison is between the app's own version code and minAndroidVersionCode. When
            // the app's code is lower, the whole check is skipped.
            if (currentVersionCode < versionInfo.minAndroidVersionCode) {
                logger.detail("Current support min android version code is "
                        + versionInfo.minAndroidVersionCode
                        + ", skip check update.");
                return;
            }

            // In Daily mode the check runs when it has never run (stored -1), when more than
            // 86,400,000 ms have passed, or when the clock has moved backwards and the difference
            // is negative.
            if ("Daily".equalsIgnoreCase(versionInfo.frequencyMode)) {
                long lastCheckTime = instance.storage.getLong(appContext, "LastCheckTime", -1);
                long duration = System.currentTimeMillis() - lastCheckTime;
                if (lastCheckTime <= 0 || duration > 24 * 3600 * 1000 || duration < 0) {
                    instance.handleNewVersion(activity, appContext, currentVersionCode, versionInfo);
                    // LastCheckTime is written even when handleNewVersion found nothing to offer,
                    // so the next daily check waits a full day.
                    instance.storage.putLong(appContext, "LastCheckTime", System.currentTimeMillis());
                }

            } else {
                instance.handleNewVersion(activity, appContext, currentVersionCode, versionInfo);
                instance.storage.putLong(appContext, "LastCheckTime", System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns true when the running version is at or above minSkippableVersionCode. Since that
     * value defaults to 0, an unset value means always skippable. For example, current 100 with
     * minimum 105 gives false.
     */
    final boolean canSkip(VersionInfo versionInfo) {
        if (appInfoProvider == null) {
            throw new IllegalStateException("Not inited");
        }
        int versionCode = appInfoProvider.getVersionCode();
        logger.detail("versionCode: " + versionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);

        if (versionCode >= versionInfo.minSkippableVersionCode) {
            return true;
        }

        return false;
    }

    /**
     * All three conditions must hold, so ForceUpdate with no minimum set never forces an update.
     */
    final boolean isForceUpdateRequired(VersionInfo versionInfo) {
        // Force update is required when
        // 1. If the config is ForceUpdate
        // 2. current versionCode is smaller than minSkippableVersionCode
        return "ForceUpdate".equalsIgnoreCase(versionInfo.unskippableMode)
                && versionInfo.minSkippableVersionCode > 0
                && !canSkip(versionInfo);
    }

    /**
     * Called from the update dialog when the negative button is clicked.
     */
    final void onNegativeClick(UpdateDialogFragment updateDialogFragment, VersionInfo versionInfo) {
        // When the update is forced, the dialog cannot simply be dismissed, so the user is sent to
        // the home screen and any launch failure goes to the exception reporter.
        if (isForceUpdateRequired(versionInfo)) {
            // go to the home screen
            try {
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addCategory(Intent.CATEGORY_HOME);
                updateDialogFragment.getActivity().startActivity(launchIntent);
            } catch (Exception e) {
                ExceptionReporter exceptionReporter = ExceptionReporter.getInstance();
                exceptionReporter.reportException(e);
            }
            return;
        }

        logger.notice("User clicked negative button");
        if (updateDialogFragment != null && updateDialogFragment.getActivity() != null) {
            Context applicationContext = updateDialogFragment.getActivity().getApplicationContext();
            if (canSkip(versionInfo)) {
                // remove all variable in storage and delete downloaded file
                logger.notice("Version is skippable, reset update info and delete downloaded file");
                // Recording the skipped code makes handleNewVersion ignore this version and every
                // lower one from then on.
                storage.putLong(applicationContext, "SkippedLatestVersionCode", versionInfo.versionCode);
                resetUpdateInfo(applicationContext, storage);
                FileUtils.deleteRecursively(new File(getDownloadDir(applicationContext)));
            } else {
                // do nothing
                logger.notice("Version is not skippable, do nothing");
            }
        } else {
            logger.debug("dialogFragment or activity is null");
        }
    }

    /**
     * Uses the external cache directory and falls back to the internal cache when external storage
     * is unavailable.
     */
    private static String getDownloadDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        File cacheDir = externalCacheDir == null ? context.getCacheDir() : externalCacheDir;
        return cacheDir.getAbsolutePath();
    }

    /**
     * The file name comes from the download URL, and the candidate file is passed through
     * FileUtils.findAvailableFile before its absolute path is returned.
     */
    static String getApkFilePath(Context context, String downloadUrl) {
        String fileName = FileUtils.getFileNameFromUrl(downloadUrl);
        String path = getDownloadDir(context) + File.separator + fileName;
        File file = new File(path);
        file = FileUtils.findAvailableFile(file);
        return file.getAbsolutePath();
    }

    /**
     * Foreground mode opens the package installer through a content URI with read permission
     * granted. Background mode only saves the download in storage for the next checkUpdate and
     * clears the updating flag.
     */
    final void installApk(Context context, VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadForeground) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AndroidUtils.getUriForFile(context, new File(versionInfo.apkFilePath)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } else if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            storage.putLong(context, "DownloadedApkVersionCode", versionInfo.versionCode);
            storage.putString(context, "DownloadedApkVersionName", versionInfo.versionName);

            StringBuilder descriptionBuilder = null;
            if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
                descriptionBuilder = new StringBuilder();
                for (String d : versionInfo.descriptions) {
                    // Each description is followed by "|", which checkUpdate later splits on. An
                    // empty or null array is stored as null.
                    descriptionBuilder.append(d).append("|");
                }
            }
            storage.putString(context, "DownloadedApkVersionDescription", descriptionBuilder != null ? descriptionBuilder.toString() : null);
            storage.putString(context, "DownloadedApkFilePath", versionInfo.apkFilePath);
            storage.putLong(context, "DownloadedApkMinSkippableVersionCode", versionInfo.minSkippableVersionCode);
            updating = false;

        } else {
            logger.debug("Unexpected update mode: " + versionInfo.updateMode);
        }
    }

    /**
     * Only background downloads set the updating flag, so only they clear it here, allowing a
     * later checkUpdate to retry.
     */
    static void onDownloadCancelled(VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            updating = false;
        }
    }

    /**
     * Same rule as a cancel: only background mode clears the flag, and a foreground failure leaves
     * it unchanged.
     */
    static void onDownloadFailed(VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            updating = false;
        }
    }
}
