package com.welvelix.common.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.rom.MiuiUtils;

/**
 * 打开market运行时的一些帮助工具。
 */
@SuppressWarnings("unused")
public final class MarketHelper {

    public static final class MarketType {

        public static final int APP_STORE = 1;
        public static final int WEB = 2;
        public static final int TYPE_OTHER = 3;

        private static final int[] VALUES = new int[]{
                APP_STORE,
                WEB,
                TYPE_OTHER
        };
    }

    /**
     * 打开Android Market 中的{@code packageName}对应的App详细页面。
     *
     * @param context     承载App运行的上下文对象
     * @param packageName 目标App对应的包名
     * @param siteRef     促销活动引用地址（例如在什么Activity的哪个ID上点击）
     * @param firstPart   促销活动的分类名
     * @param secondPart  促销活动的动作名
     */
    public static void openMarket(
            Context context,
            String packageName,
            String siteRef,
            String firstPart,
            String secondPart,
            boolean preferNativeStoreApp) {

        // appstore : market
        boolean appStoreMarketOpened =
                startMarketIntent(
                        context,
                        buildMarketUrl(MarketType.APP_STORE, packageName, siteRef, firstPart, secondPart),
                        preferNativeStoreApp);
        if (appStoreMarketOpened) {
            return;
        }

        // web : browser
        boolean webMarketOpened =
                startMarketIntent(
                        context,
                        buildMarketUrl(MarketType.WEB, packageName, siteRef, firstPart, secondPart),
                        preferNativeStoreApp);
        if (webMarketOpened) {
            return;
        }

        // Reached only when neither the market URL nor the web URL could be started.
        android.widget.Toast.makeText(context, context.getString(ThemeRes.string.th_dialog_content_open_android_market_failed), android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * @param marketType market url type, web url for {@link MarketType#WEB}, else market url
     * @param packageName app package name
     * @param siteRef referrer from
     * @param firstPart referrer token 1
     * @param secondPart referrer token 2
     * @return AppStore url or web url.
     */
    public static String buildMarketUrl(int marketType, String packageName,
                                        String siteRef, String firstPart, String secondPart) {
        String baseUrl = marketType == MarketType.WEB
                ? "https://play.google.com/store/apps/details?id="
                : "market://details?id=";

        // "%%" becomes a literal "%", so "=" and "&" inside the referrer are sent as %3D and %26
        // and all three utm fields stay in one referrer parameter. For "a", "b", "c" it gives
        // "&referrer=utm_source%3Da%26utm_medium%3Db%26utm_campaign%3Dc".
        final String referFormat = "&referrer=utm_source%%3D%s%%26utm_medium%%3D%s%%26utm_campaign%%3D%s";
        return baseUrl + packageName + String.format(referFormat, siteRef, firstPart, secondPart);
    }

    /**
     * 启动跳转到Android Market的intent
     *
     * @param context        承载App运行的上下文对象
     * @param url            跳转到Android Market的url
     * @param useNativeStore 为 true 时优先使用已安装的 Google Play
     * @return 跳转成功或失败
     */
    private static boolean startMarketIntent(
            Context context, String url, boolean useNativeStore) {

        // Open Android Market or Android Browser with the given url
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String storePackage = null;
        // When useNativeStore is true, the intent is pinned to Google Play only if it is
        // installed. When it is false, it is pinned to the Huawei store only on a Huawei ROM.
        if (useNativeStore) {
            if (AndroidUtils.isAppInstalled(context, "com.android.vending")) {
                // 如果安装了Google Play，请指定页面所属的商店
                storePackage = "com.android.vending";
            }
        } else {
            if (MiuiUtils.isHuaweiRom()) {
                storePackage = "com.huawei.appmarket";
            }
        }

        if (storePackage != null) {
            intent.setPackage(storePackage);
            try {
                context.startActivity(intent);
                return true; // handled
            } catch (ActivityNotFoundException ex) {
                // The intent is rebuilt without a package so that any handler can take the URL
                // when the pinned store cannot.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ignored) {
                }
            }
        } else {
            try {
                context.startActivity(intent);
                return true; // handled
            } catch (ActivityNotFoundException ex) {
            }
        }

        // False tells openMarket to try the next URL or show the failure toast.
        return false;
    }
}
