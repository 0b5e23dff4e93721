/*
 * Counts installs that follow a cross-promotion click. On a fresh install, with updates skipped,
 * it reads the package name from the intent data and asks the promotion controller whether that
 * package was clicked within the last two hours. If so, it sends an install analytics event and
 * removes the click record from the controller's stored PromotedApps list, so the same click is
 * not credited again. Any other broadcast action is ignored.
 */
package com.welvelix.common.ad.think;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.analytics.AnalyticsManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdThinkPackageEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        String packageName;
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            // EXTRA_REPLACING is set when an already installed app is updated, and an update is
            // not counted as a new install.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }

            packageName = null;
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // Package broadcasts carry a package: URI, so its scheme-specific part is the
                    // bare package name.
                    packageName = uri.getSchemeSpecificPart();
                }
            }

            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            AppPromotionController promotionController = AppPromotionController.getInstance(context);
            // Only packages with a click record inside the two-hour window count; anything else
            // installed by the user is ignored here.
            if (!promotionController.isRecentlyPromoted(packageName)) {
                return;
            }

            AnalyticsManager.getInstance().sendEvent("cross_promotion_installed", new AnalyticsManager.ParamsBuilder()
                    .put("package_name", packageName).params);
            // Only the first record for the package is collected, because the loop breaks after
            // one match; any later records for the same package stay until the controller's expiry
            // pass drops them.
            Set<Integer> indices = new HashSet();

            try {
                JSONArray promotedPackageNames = new JSONArray(promotionController.prefs.getString(promotionController.context, "PromotedApps", "[]"));
                for (int i = 0; i < promotedPackageNames.length(); i++) {
                    JSONObject jsonObject = promotedPackageNames.getJSONObject(i);
                    if (jsonObject.has("package_name") && jsonObject.get("package_name").equals(packageName)) {
                        indices.add(i);
                        break;
                    }
                }
                if (indices.size() > 0) {
                    JSONArray newPromotedPackageNames = AppPromotionController.withoutIndices(promotedPackageNames, indices);
                    // A null result means rebuilding the array failed, and the stored list is then
                    // left exactly as it was.
                    if (newPromotedPackageNames != null) {
                        promotionController.prefs.putString(promotionController.context, "PromotedApps", newPromotedPackageNames.toString());
                    }
                }
                return;
            } catch (JSONException e) {
                // A malformed stored list is only logged; the analytics event above has already
                // been sent.
                AppPromotionController.logger.error("JSONException", e);
                return;
            }

        }
    }
}
