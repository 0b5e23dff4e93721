package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.taskresult.model.ResultCardItem;
import com.alsato.boost.common.taskresult.model.TaskResultData;
import com.alsato.boost.prime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the cards of the result screen for the feature that finished (its source number). The
 * actions TaskResultBuilder$1 to $13 open each card's feature through {@link #openFeature}.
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
}
