package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.taskresult.model.ResultCardItem;
import com.alsato.boost.common.taskresult.model.TaskResultData;
import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the cards of the result screen for the feature that finished (its source number). The
 * nested card actions below open each card's feature through {@link #openFeature}.
 */
public final class TaskResultBuilder {

    public final Context context;
    public final int source;
    /**
     * The native ad placement of the ad card; empty for no ad card.
     */
    public final String adPresenter;

    public TaskResultBuilder(Context context, int source, String adPresenter) {
        this.context = context;
        this.source = source;
        this.adPresenter = adPresenter;
    }

    public List<PackageItem> toPackageItems(String[] packageNames) {
        List<PackageItem> items = new ArrayList<>(packageNames.length);
        for (String packageName : packageNames) {
            items.add(new PackageItem(packageName));
        }
        return items;
    }

    /**
     * Returns the cards in ascending priority; cards of equal priority keep the order they were
     * added in.
     */
    public static List<TaskResultData> sortCards(List<TaskResultData> cards) {
        List<TaskResultData> sorted = new ArrayList<>(cards);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.priority, b.priority));
        return sorted;
    }

    /**
     * Takes the sorted cards as they are.
     */
    public void adjustCards(List<TaskResultData> cards) {
    }

    /**
     * The card that offers the upgrade to premium.
     */
    public TaskResultData createPromotionCard() {
        ResultCardItem card = new ResultCardItem();
        card.title = context.getString(R.string.boost_common_promotion_title);
        card.message = context.getString(R.string.boost_common_promotion_message);
        card.buttonText = context.getString(R.string.boost_common_promotion_button);
        card.action = view -> {
            Intent intent = featureIntent("com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity");
            intent.putExtra("key_from_media", "TaskResult");
            context.startActivity(intent);
        };
        card.clickAction = card.action;
        return card;
    }

    /**
     * Opens a feature's screen, named by class so that the shared result screen does not depend
     * on every feature.
     */
    void openFeature(String activityClassName) {
        context.startActivity(featureIntent(activityClassName));
    }

    private Intent featureIntent(String activityClassName) {
        Intent intent = new Intent().setClassName(context, activityClassName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Auto boost card: turns auto boost on.
     */
    public static final class EnableAutoBoostAction implements CardAction {
        final TaskResultBuilder builder;

        public EnableAutoBoostAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            AutoBoostSettings.setAutoBoostEnabled(builder.context, true);
        }
    }

    /**
     * Similar-photos card: opens the similar-photo scan.
     */
    public static final class OpenSimilarPhotoAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenSimilarPhotoAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity");
        }
    }

    /**
     * Storage card: opens the junk scan.
     */
    public static final class OpenJunkScanAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenJunkScanAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.junkclean.ui.activity.ScanJunkActivity");
        }
    }

    /**
     * App manager card: opens the app manager.
     */
    public static final class OpenAppManagerAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenAppManagerAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.appmanager.ui.activity.AppManagerActivity");
        }
    }

    /**
     * Notification clean card: opens the guide that turns notification cleaning on.
     */
    public static final class OpenNotificationCleanGuideAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenNotificationCleanGuideAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity");
        }
    }

    /**
     * Toolbar card: opens the toolbar settings.
     */
    public static final class OpenToolbarSettingsAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenToolbarSettingsAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity");
        }
    }

    /**
     * Permission card: asks for the first access the app still lacks (usage, notification, overlay).
     */
    public static final class RequestPermissionAction implements CardAction {
        final TaskResultBuilder builder;

        public RequestPermissionAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            if (!(builder.context instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) builder.context;
            if (PermissionHelper.isLollipopMr1OrLater() && !PermissionHelper.isUsageGranted(activity)) {
                PermissionHelper.requestUsagePermission(activity);
            } else if (!PermissionHelper.isNotificationGranted(activity)) {
                PermissionHelper.requestNotificationPermission(activity);
            } else if (!PermissionHelper.isOverlayGranted(activity)) {
                PermissionHelper.requestOverlayPermission(activity);
            }
        }
    }

    /**
     * CPU cooler card: opens the CPU cooler.
     */
    public static final class OpenCpuCoolerAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenCpuCoolerAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity");
        }
    }

    /**
     * App lock card: opens app lock, through its setup when no lock is set yet.
     */
    public static final class OpenAppLockAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenAppLockAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            if (builder.context instanceof Activity) {
                AppLockManager.startAppLock((Activity) builder.context);
            }
        }
    }

    /**
     * Battery card: opens the battery saver.
     */
    public static final class OpenBatterySaverAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenBatterySaverAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity");
        }
    }

    /**
     * Network card: opens the network analysis.
     */
    public static final class OpenNetworkAnalysisAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenNetworkAnalysisAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity");
        }
    }

    /**
     * Memory card: opens the memory scan.
     */
    public static final class OpenMemoryScanAction implements CardAction {
        final TaskResultBuilder builder;

        public OpenMemoryScanAction(TaskResultBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void onClick(View view) {
            builder.openFeature("com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity");
        }
    }
}
