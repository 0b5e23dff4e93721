/*
 * Renders a result card from a ResultCardItem in which each section (title, message, icon,
 * background colour, progress bar, app icons, action button) is shown only when its field holds a
 * value and is hidden otherwise. Every bindData call inflates a new layout, fills it, and appends
 * it to the card with full width and wrapped height. App icons are loaded through Glide, cast to
 * the app's own request manager so that package items can be loaded directly.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.taskresult.model.ResultCardItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.HorizontalProgressBar;
import com.welvelix.common.util.DensityUtils;

import java.util.List;

/**
 * A detail card view.
 */
public final class TaskResultDetailCardView extends BaseTaskResultCardView<ResultCardItem> {

    public TaskResultDetailCardView(Context context) {
        super(context);
    }

    /**
     * Recycle the view and release resources.
     * {@link this#data} still keep available even after recycle is called.
     */
    @Override
    public final void recycle() {
    }

    @Override
    public final void bindData() {
        final ResultCardItem data = getData();
        View view = View.inflate(getContext(), R.layout.kk, null);

        // Set title.
        TextView titleTv = (TextView) view.findViewById(R.id.a21);
        // A null or empty title hides the title view.
        if (!TextUtils.isEmpty(data.title)) {
            titleTv.setText(data.title);
            titleTv.setVisibility(VISIBLE);
        } else {
            titleTv.setVisibility(GONE);
        }

        // Set message.
        TextView messageTv = (TextView) view.findViewById(R.id.yd);
        if (!TextUtils.isEmpty(data.message)) {
            messageTv.setText(data.message);
            messageTv.setVisibility(VISIBLE);
        } else {
            messageTv.setVisibility(GONE);
        }

        // Set icon;
        ImageView iconView = (ImageView) view.findViewById(R.id.lo);
        // A resource id of 0 or less counts as having no icon.
        if (data.iconRes > 0) {
            iconView.setImageResource(data.iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }

        // Background color.
        view.findViewById(R.id.n_).setBackgroundColor(data.backgroundColor);

        // Set progress bar.
        HorizontalProgressBar progressView = (HorizontalProgressBar) view.findViewById(R.id.q6);
        // The maximum is 100, so the progress value acts as a percentage; for example, 45 fills
        // 45% of the bar in the progress colour over the track colour.
        if (data.showProgress) {
            progressView.setVisibility(VISIBLE);
            progressView.setProgress(data.progress);
            progressView.setBackgroundColor(data.trackColor);
            progressView.setForegroundColor(data.progressColor);
            progressView.setMax(100);
        } else {
            progressView.setVisibility(GONE);
        }

        // Set app icons.
        if (data.apps != null && data.apps.size() > 0) {
            LinearLayout containerLl = (LinearLayout) view.findViewById(R.id.ij);
            containerLl.removeAllViews();
            // Add app icons.
            List<PackageItem> appList = data.apps;
            boolean showMore = data.showMore;

            containerLl.removeAllViews();
            containerLl.setVisibility(View.VISIBLE);
            // Each icon, and the ellipsis, is a 30dp square with a 5dp end margin.
            int px = DensityUtils.dpToPx(getContext(), 30);
            int count = 0;
            for (PackageItem appItem : appList) {
                // The count is checked before it is incremented, so the loop stops once three
                // icons exist. For example, five apps produce three icons.
                if (count > 2) {
                    break;
                }
                count++;
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
                lp.setMarginEnd(DensityUtils.dpToPx(getContext(), 5f));
                containerLl.addView(imageView, lp);
                // Glide.with is cast to AppRequestManager, whose loadObject accepts a PackageItem.
                AppRequestManager requestManager = (AppRequestManager) Glide.with(getContext());
                requestManager
                        .loadObject(appItem)
                        .into(imageView);
            }
            // The "..." marker depends only on the showMore flag, not on how many apps were
            // skipped.
            if (showMore) {
                TextView textView = new TextView(getContext());
                textView.setText("...");
                textView.setTextColor(getContext().getResources().getColor(R.color.jl));
                textView.setTextSize(16);
                textView.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
                lp.setMarginEnd(DensityUtils.dpToPx(getContext(), 5f));
                containerLl.addView(textView, lp);
            }
        }

        // Set button.
        Button button = (Button) view.findViewById(R.id.cw);
        // An empty button text hides the button. A visible button gets a click listener only when
        // an action is set.
        if (!TextUtils.isEmpty(data.buttonText)) {
            button.setText(data.buttonText);
            button.setVisibility(VISIBLE);

            if (data.action != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.action.onClick(TaskResultDetailCardView.this);
                    }
                });
            }
        } else {
            button.setVisibility(GONE);
        }

        // The filled layout is appended to the card with match-parent width and wrap-content
        // height.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
