/*
 * Builds a card that promotes other apps, one row per entry in the card data, each with an icon
 * loaded by Glide, a name and a click handler. bindData reads the data stored by setData, so
 * setData must come first. The card is hidden at the start of binding and attached and shown only
 * once at least one row has been added. Tapping a row opens a redirect activity when the entry has
 * an original URL, and otherwise opens the app market for the entry's package name.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.taskresult.model.CrossPromotionCardData;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.activity.MarketUrlRedirectActivity;

/**
 * The cross promotion of our product.
 */

public class CrossPromotionCardView extends BaseTaskResultCardView<CrossPromotionCardData> {

    /**
     * Logger used only to report a bind that produced no app rows.
     */
    private static final ThinkLog LOG = ThinkLog.getLogger(CrossPromotionCardView.class);

    public CrossPromotionCardView(Context context) {
        super(context);
    }

    /**
     * Recycle the view and release resources.
     * {@link this#data} still keep available even after recycle is called.
     */
    @Override
    public final void recycle() {
    }

    /**
     * Override this method to bind your data to view.
     */
    @Override
    public final void bindData() {
        final CrossPromotionCardData data = getData();

        // 卡片默认不可见，在确保有至少一个APP可以展示时才可见
        setVisibility(GONE);

        // The layout is inflated without a parent and is attached to this card only in the check
        // after the loop, so an empty card adds no child view.
        View view = View.inflate(getContext(), R.layout.kl, null);

        LinearLayout linearLayout = view.findViewById(R.id.mx);

        TextView titleTv = view.findViewById(R.id.a21);
        titleTv.setText(data.title);

        Button button = view.findViewById(R.id.cm);
        // The header button passes this card to the data's own action, so the caller decides what
        // the button does.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                data.action.onClick(CrossPromotionCardView.this);
            }
        });

        // Each app entry gets its own freshly inflated row, and the loop adds exactly one row per
        // entry.
        for (final CrossPromotionCardData.CrossPromotionAppInfo appInfo : data.apps) {
            View itemView = View.inflate(getContext(), R.layout.km, null);

            ImageView iconView = itemView.findViewById(R.id.iy);
            Glide.with(getContext())
                    .load(appInfo.iconUrl)
                    .into(iconView);

            TextView titleView = itemView.findViewById(R.id.xj);
            titleView.setText(appInfo.appName);

            // One listener is shared by the row and its inner view, so tapping either of them has
            // the same effect.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // A non-empty original URL takes priority. For example, an entry with both a
                    // URL and a package name goes to the redirect activity, while an entry with an
                    // empty URL opens the market by package name.
                    if (!TextUtils.isEmpty(appInfo.originalUrl)) {
                        Intent intent = new Intent(context, MarketUrlRedirectActivity.class);
                        intent.putExtra("AppName", appInfo.appName);
                        intent.putExtra("OriginalUrl", appInfo.originalUrl);

                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a context that is not an Activity.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        MarketHelper.openMarket(context, appInfo.packageName,
                                "GalleryVault", "TaskResult", "CrossPromotion", true);
                    }
                }
            };
            itemView.findViewById(R.id.cf).setOnClickListener(listener);
            itemView.setOnClickListener(listener);
            linearLayout.addView(itemView);
        }

        // The child count equals the number of app entries, so an empty list leaves the card GONE
        // and only logs a message.
        if (linearLayout.getChildCount() > 0) {
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setVisibility(VISIBLE);
        } else {
            LOG.detail("No app, don't startAnimation self product.");
        }
    }
}
