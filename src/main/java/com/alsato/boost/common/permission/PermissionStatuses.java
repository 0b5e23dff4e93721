/*
 * Builds the rows of a permission status list for a FeatureHandler: one label and one status
 * string each for notifications, usage access and the floating-window overlay, always in that
 * order. Each status is read from PermissionHelper at call time, so nothing is cached between
 * calls.
 */
package com.alsato.boost.common.permission;

import android.content.Context;

import com.alsato.boost.common.PermissionHelper;
import com.welvelix.feature.FeatureHandler;

import java.util.ArrayList;
import java.util.List;

public final class PermissionStatuses
{
    public static final class PermissionStatusProvider implements FeatureHandler
    {
        @Override
        public final List<FeatureHandler.FeatureData> getFeatureDataList(Context context)
        {
            List<FeatureData> statusList = new ArrayList<>();

            // Notification
            boolean granted = PermissionHelper.isNotificationGranted(context);
            statusList.add(new FeatureData("Notification", granted ? "Granted" : "Not Granted"));

            // Usage
            String usageStatus;
            // Usage access is queried only on Lollipop MR1 or later; earlier versions report "Not
            // Support" without calling isUsageGranted.
            if (!PermissionHelper.isLollipopMr1OrLater())
            {
                usageStatus = "Not Support";
            } else
            {
                granted = PermissionHelper.isUsageGranted(context);
                usageStatus = granted ? "Granted" : "Not Granted";
            }

            statusList.add(new FeatureData("Usage", usageStatus));

            // Floating Window
            String floatingWindowStatus;
            // The overlay guide reports an int: 0 maps to "Not Granted", 1 to "Granted", and any
            // other value to "Unknown".
            switch (PermissionHelper.getOverlayGuide().getGrantStatus(context))
            {
                case 0:
                    floatingWindowStatus = "Not Granted";
                    break;
                case 1:
                    floatingWindowStatus = "Granted";
                    break;
                default:
                    floatingWindowStatus = "Unknown";
                    break;
            }
            statusList.add(new FeatureData("FloatingWindow", floatingWindowStatus));

            return statusList;

        }
    }
}
