/*
 * Builds the vertical list of cards on a task result screen. populate collects candidate
 * ResultCardItem entries, dropping the card whose code equals source and cards for features
 * already turned on. It passes the rest through TaskResultBuilder.sortCards and
 * builder.adjustCards, then may insert a promotion card at index 2 and an ad card at index 0. Each
 * entry becomes a card view that is added with 5 dp margins, bound, and kept in items, which
 * refresh walks to recycle every view. Calling populate again removes all child views and starts a
 * new items list.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.BatteryHelper;
import com.alsato.boost.common.taskresult.CardContext;
import com.alsato.boost.common.taskresult.TaskResultBuilder;
import com.alsato.boost.common.taskresult.model.AdsCardData;
import com.alsato.boost.common.taskresult.model.CrossPromotionCardData;
import com.alsato.boost.common.taskresult.model.ResultCardItem;
import com.alsato.boost.common.taskresult.model.TaskResultData;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.prime.R;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.a.ToolbarController;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskResultView extends LinearLayout {
    /**
     * The card views created by the last populate. It is null before the first populate, and
     * refresh then does nothing.
     */
    private List<BaseTaskResultCardView<?>> items;

    public TaskResultView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public TaskResultView(Context context,
                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public TaskResultView(Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns without touching existing children if there is no context or the hosting activity is
     * finishing or destroyed. Otherwise it rebuilds every card from current settings, memory and
     * storage state.
     */
    public final void populate(int source, String adCopyText) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // The builder holds the context, source and ad text used by every card below, and each
        // action is built around it.
        TaskResultBuilder builder = new TaskResultBuilder(getContext(), source, adCopyText);
        List<TaskResultData> cards = new ArrayList<>();
        // The auto-boost card appears only when remote config allows the feature and the user has
        // not enabled it. As on every card here, clickAction points to the same object as action.
        if (RemoteConfig.isAutoBoostEnabled(builder.context)
                && !AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(builder.context).appContext)) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.i4;
            card.title = builder.context.getString(R.string.a38);
            card.message = builder.context.getString(R.string.ln);
            card.buttonText = builder.context.getString(R.string.ll);
            card.action = new TaskResultBuilder.EnableAutoBoostAction(builder);
            card.clickAction = card.action;
            // Priority 1 goes to the feature-enable cards, and to the battery card when the charge
            // is low. All other cards get 2, and sortCards uses these values.
            card.priority = 1;
            cards.add(card);
        }
        // Left out when the task source is 5 or notification cleaning is already enabled.
        if (builder.source != 5
                && !NotificationPrefs.isNotificationCleanEnabled(NotificationCleanManager.getInstance(builder.context).context)) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.hz;
            card.title = builder.context.getString(R.string.a48);
            card.message = builder.context.getString(R.string.lp);
            card.buttonText = builder.context.getString(R.string.ll);
            card.action = new TaskResultBuilder.OpenNotificationCleanGuideAction(builder);
            card.clickAction = card.action;
            card.priority = 1;
            cards.add(card);
        }
        if (!LockConfig.isLockEnabled(builder.context)) {
            String[] packages = AppLockManager.getInstance(builder.context).business.getRecommendedPackages();
            // A null or empty recommendation array produces no app-lock card.
            if (packages != null && packages.length > 0) {
                ResultCardItem card;
                if (packages != null && packages.length > 0) {
                    card = new ResultCardItem();
                    card.iconRes = R.drawable.hj;
                    card.title = builder.context.getString(R.string.a36);
                    // The plural form is chosen by the package count, which is also passed as the
                    // format argument, and the text is parsed as HTML.
                    card.message = Html.fromHtml(builder.context.getResources()
                            .getQuantityString(R.plurals.m, packages.length, packages.length));
                    card.apps = builder.toPackageItems(packages);
                    // showMore is set when more than 3 apps are recommended: 5 packages give true,
                    // and 3 give false.
                    card.showMore = packages.length > 3;
                    card.buttonText = builder.context.getString(R.string.c8);
                    card.action = new TaskResultBuilder.OpenAppLockAction(builder);
                    card.clickAction = card.action;
                } else {
                    card = null;
                }
                if (card != null) {
                    card.priority = 1;
                    cards.add(card);
                }
            }
        }
        if (builder.source != 6) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.es;
            card.title = builder.context.getString(R.string.a39);
            card.message = builder.context.getString(R.string.cw);
            card.buttonText = builder.context.getString(R.string.cu);
            card.action = new TaskResultBuilder.OpenBatterySaverAction(builder);
            card.clickAction = card.action;
            // The battery card gets priority 1 below 40 percent charge: 35 gives 1, and 40 or more
            // gives 2. It is skipped when the source is 6.
            card.priority = BatteryHelper.getBatteryPercent(builder.context) < 40 ? 1 : 2;
            cards.add(card);
        }
        // Memory card, skipped when the source is 2.
        if (builder.source != 2) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.hp;
            card.title = builder.context.getString(R.string.r3);
            MemoryInfo memoryInfo = PhoneBoostManager.getInstance(builder.context).storage.getMemoryInfo();
            card.message = FileSizeUtils.formatSize(memoryInfo.getUsedMemory()) + "/" + FileSizeUtils.formatSize(memoryInfo.totalMemory);
            card.showProgress = true;
            // Multiplying by 100 before dividing keeps the integer percentage accurate. For
            // example, 3 GB used of 4 GB gives 75, and 2 of 3 truncates to 66. A total of 0 gives
            // 0 to avoid dividing by zero.
            card.progress = memoryInfo.totalMemory == 0L ? 0 : (int) (memoryInfo.getUsedMemory() * 100L / memoryInfo.totalMemory);
            // At 60 percent or more the bar uses the high color, so 75 uses h4 and 59 uses h3.
            int colorRes = card.progress >= 60 ? R.color.h4 : R.color.h3;
            card.progressColor = ContextCompat.getColor(builder.context, colorRes);
            card.trackColor = ContextCompat.getColor(builder.context, R.color.h0);
            card.buttonText = builder.context.getString(R.string.bd);
            card.action = new TaskResultBuilder.OpenMemoryScanAction(builder);
            card.clickAction = card.action;
            card.priority = 2;
            cards.add(card);
        }
        // Storage card, skipped when the source is 1. Used space is total minus usable space on
        // the external storage directory.
        if (builder.source != 1) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.iu;
            card.title = builder.context.getString(R.string.xu);
            FileUtils.StorageInfo storageInfo = FileUtils.getStorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
            long usedSize = storageInfo.totalSpace - storageInfo.usableSpace;
            long totalSize = storageInfo.totalSpace;
            String usedSizeText = FileSizeUtils.formatSize(usedSize);
            String totalSizeText = FileSizeUtils.formatSize(totalSize);
            card.progress = totalSize == 0L ? 0 : (int) (usedSize * 100L / totalSize);
            // The storage bar switches to the high color at 85 percent, which is a higher
            // threshold than the memory card's 60. For example, 90 of 100 gives 90 and h4.
            int colorRes = card.progress >= 85 ? R.color.h4 : R.color.h3;
            card.progressColor = ContextCompat.getColor(builder.context, colorRes);
            card.trackColor = ContextCompat.getColor(builder.context, R.color.h0);
            card.showProgress = true;
            card.message = usedSizeText + "/" + totalSizeText;
            card.buttonText = builder.context.getString(R.string.d4);
            card.action = new TaskResultBuilder.OpenJunkScanAction(builder);
            card.clickAction = card.action;
            card.priority = 2;
            cards.add(card);
        }
        if (builder.source != 3) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.fj;
            card.title = builder.context.getString(R.string.a3i);
            card.message = builder.context.getString(R.string.cx);
            card.buttonText = builder.context.getString(R.string.cu);
            card.action = new TaskResultBuilder.OpenCpuCoolerAction(builder);
            card.clickAction = card.action;
            card.priority = 2;
            cards.add(card);
        }
        // The toolbar card appears only when the toolbar setting is off.
        if (!ToolbarPrefs.isEnabled(ToolbarController.getInstance(builder.context).appContext)) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.i1;
            card.title = builder.context.getString(R.string.a4u);
            card.message = builder.context.getString(R.string.ls);
            card.buttonText = builder.context.getString(R.string.ll);
            card.action = new TaskResultBuilder.OpenToolbarSettingsAction(builder);
            card.clickAction = card.action;
            card.priority = 2;
            cards.add(card);
        }
        // Skipped when the source is 7.
        if (builder.source != 7) {
            ResultCardItem card = new ResultCardItem();
            card.iconRes = R.drawable.ht;
            card.title = builder.context.getString(R.string.a47);
            card.message = builder.context.getString(R.string.cz);
            card.buttonText = builder.context.getString(R.string.cu);
            card.action = new TaskResultBuilder.OpenNetworkAnalysisAction(builder);
            card.clickAction = card.action;
            card.priority = 2;
            cards.add(card);
        }
        // The app manager card has no source or state check, so it is added on every populate.
        ResultCardItem card = new ResultCardItem();
        card.iconRes = R.drawable.ef;
        card.title = builder.context.getString(R.string.a37);
        card.message = builder.context.getString(R.string.cv);
        card.buttonText = builder.context.getString(R.string.cu);
        card.action = new TaskResultBuilder.OpenAppManagerAction(builder);
        card.clickAction = card.action;
        card.priority = 2;
        cards.add(card);
        // The permission card needs the context to be an Activity and the permission not yet
        // granted.
        if (builder.context instanceof Activity && !PermissionHelper.isPermissionGranted(builder.context)) {
            ResultCardItem permissionCard = new ResultCardItem();
            permissionCard.iconRes = R.drawable.i3;
            permissionCard.title = builder.context.getString(R.string.tr);
            permissionCard.message = builder.context.getString(R.string.lq);
            permissionCard.buttonText = builder.context.getString(R.string.ll);
            permissionCard.action = new TaskResultBuilder.RequestPermissionAction(builder);
            permissionCard.clickAction = permissionCard.action;
            permissionCard.priority = 2;
            cards.add(permissionCard);
        }
        // Skipped when the source is 8.
        if (builder.source != 8) {
            ResultCardItem shareCard = new ResultCardItem();
            shareCard.iconRes = R.drawable.ir;
            shareCard.title = builder.context.getString(R.string.a4p);
            shareCard.message = builder.context.getString(R.string.ch);
            shareCard.buttonText = builder.context.getString(R.string.cu);
            shareCard.action = new TaskResultBuilder.OpenSimilarPhotoAction(builder);
            shareCard.clickAction = shareCard.action;
            shareCard.priority = 2;
            cards.add(shareCard);
        }
        // Later steps insert into the returned list, so sortCards must return a list that can be
        // modified.
        List<TaskResultData> list = TaskResultBuilder.sortCards(cards);
        builder.adjustCards(list);
        // For non-pro users with at least 2 cards, the promotion card becomes the third entry.
        // With exactly 2 cards it is appended at the end.
        if (!LicenseController.isPro(builder.context) & list.size() >= 2) {
            list.add(2, builder.createPromotionCard());
        }
        // The ad card goes in last, at index 0, so it sits above everything. With a promotion card
        // present, the order becomes ad, card, card, promotion and so on. It is skipped for source
        // 4 and for null or empty ad text.
        if (!TextUtils.isEmpty(builder.adPresenter) && builder.source != 4) {
            AdsCardData adsCardData = new AdsCardData();
            adsCardData.placement = builder.adPresenter;
            list.add(0, adsCardData);
        }
        // Old card views are removed so that repeated populate calls do not stack cards.
        removeAllViews();
        items = new ArrayList<>();
        CardContext cardContext = new CardContext(getContext());
        for (TaskResultData data : list) {
            // Entries of any other data type produce no view and are skipped.
            BaseTaskResultCardView<?> itemView = null;
            if (data instanceof AdsCardData) {
                itemView = new TaskResultAdCardView(cardContext.context);
                ((TaskResultAdCardView) itemView).setData((AdsCardData) data);
            } else if (data instanceof ResultCardItem) {
                itemView = new TaskResultDetailCardView(cardContext.context);
                ((TaskResultDetailCardView) itemView).setData((ResultCardItem) data);
            } else if (data instanceof CrossPromotionCardData) {
                itemView = new CrossPromotionCardView(cardContext.context);
                ((CrossPromotionCardView) itemView).setData((CrossPromotionCardData) data);
            }
            if (itemView != null) {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // 5 dp is converted to pixels for the device density; at density 3 that is 15 px
                // on every side.
                int margin = DensityUtils.dpToPx(getContext(), 5f);
                params.setMargins(margin, margin, margin, margin);
                addView(itemView, params);
                itemView.bindData();
                // Only views that were actually added are recorded, so refresh recycles exactly
                // the cards on screen.
                items.add(itemView);
            }
        }
    }

    /**
     * Calls recycle on each card view from the last populate, for example from
     * ResultFragment.onDestroyView. The views stay attached and the list is not cleared.
     */
    public final void refresh() {
        if (items != null) {
            for (BaseTaskResultCardView<?> itemView : items) {
                itemView.recycle();
            }
        }
    }
}
