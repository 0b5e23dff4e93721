/*
 * Shows promoted apps in a grid and opens an app when its action button is tapped. A LoadAppsTask
 * reads the promotion list off the main thread, hands it to AppWallAdapter and then asks the
 * controller to refresh. A reload starts again when a package is installed or removed, or when a
 * PromotionsUpdatedEvent arrives on the main thread, and the loading flag keeps two reloads from
 * overlapping. The package receiver is registered in onCreate and the event subscription in
 * onStart; onDestroy drops both and cancels the current task.
 */
package com.welvelix.common.ad.think.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.ads.library.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ad.image.AdImageLoader;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.AppPromotionController.PromotionApp;
import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThinkAppWallActivity extends ThemedActivity {

    private ThinkRecyclerView appList;
    private AppWallAdapter adapter;
    private LoadAppsTask loadTask;
    private boolean loading;

    /**
     * Read from the launching intent's title_elevation extra, falling back to the theme dimension,
     * and then applied to the title bar.
     */
    private int titleElevation = -1;

    /**
     * Reads the list again whenever an app is installed or removed on the device.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REMOVED))) {

                // Skipped while a load is in flight. loading is set in onPreExecute and cleared in
                // onPostExecute, and both run on the main thread.
                if (!loading) {
                    loadTask = new LoadAppsTask();
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion);

        Intent intent = getIntent();

        titleElevation = intent.getIntExtra("title_elevation",
                (int) getResources().getDimension(R.dimen.th_title_elevation));

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure titleMode = titleBar.getConfigure()
                .setTitle(TitleBar.TextType.View, getResources().getString(R.string.cool_apps)
                        + " (" + getResources().getString(R.string.sponsored) + ")")
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setElevation((float) titleElevation);
        titleMode.apply();

        // Init appList
        appList = findViewById(R.id.rv_apps);
        appList.setHasFixedSize(true);

        // The span count comes from a resource so it can differ by configuration;
        // onConfigurationChanged reads it again.
        int gridCount = getResources().getInteger(R.integer.grid_span_count_app_promotion);
        appList.setLayoutManager(new GridLayoutManager(this, gridCount));

        adapter = new AppWallAdapter(this, new AppClickListener() {
            @Override
            public void onAppClicked(PromotionApp app) {
                AppPromotionController.getInstance(ThinkAppWallActivity.this)
                        .openPromotedApp(ThinkAppWallActivity.this, app);
            }
        });
        appList.setAdapter(adapter);

        // Load apps
        loadTask = new LoadAppsTask();
        TaskRunner.execute(loadTask);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because onStart runs on every return to the foreground while unregistration
        // happens only in onDestroy, and EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(packageReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadTask != null) {
            // cancel(false) lets a running background read finish but stops onPostExecute from
            // running, so the adapter is not touched after destroy.
            loadTask.cancel(false);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int gridCount = getResources().getInteger(R.integer.grid_span_count_app_promotion);
        RecyclerView.LayoutManager layoutManager = appList.getLayoutManager();
        // Only a GridLayoutManager has a span count to update, and onCreate installs one.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(gridCount);
        }
    }

    /**
     * Delivered on the main thread, so reading loading here does not race with the task's
     * main-thread callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppPromotionDataRefreshedEvent(AppPromotionController.PromotionsUpdatedEvent event) {
        if (!loading) {
            loadTask = new LoadAppsTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    final class LoadAppsTask extends AsyncTask<Void, Void, List<PromotionApp>> {

        @Override
        protected void onPreExecute() {
            loading = true;
        }

        @Override
        protected List<PromotionApp> doInBackground(Void[] objects) {
            // Runs on a pool thread. The result may be null, which the adapter treats as zero
            // items.
            List<PromotionApp> prs = AppPromotionController.getInstance(ThinkAppWallActivity.this).getPromotionApps();

            return prs;
        }

        @Override
        protected void onPostExecute(List<PromotionApp> items) {
            // Replaces the whole list and redraws every row; loading is cleared only after the
            // adapter has the new items.
            adapter.items = items;
            adapter.notifyDataSetChanged();
            loading = false;

            // Refresh promotion apps
            AppPromotionController apc = AppPromotionController.getInstance(ThinkAppWallActivity.this);
            // Requests a fresh promotion list after each load with a null listener, so no result
            // is reported back to this task.
            apc.refreshPromotionApps(null);
        }
    }

    static final class AppWallAdapter extends RecyclerView.Adapter<AppWallAdapter.AppWallViewHolder> {

        private Activity activity;
        private Context appContext;
        List<PromotionApp> items;
        AppClickListener listener;

        AppWallAdapter(Activity activity, AppClickListener listener) {
            this.activity = activity;
            this.appContext = activity.getApplicationContext();
            this.items = null;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public AppWallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView root = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_promotion_app, parent, false);

            // Don't add extra padding for the rounded corners.
            root.setPreventCornerOverlap(false);
            // Negative content padding on pre-Lollipop devices.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                int padding = -DensityUtils.dpToPx(appContext, 1.0F);
                root.setContentPadding(padding, padding, padding, padding);
            }


            return new AppWallViewHolder(root);
        }

        @Override
        public void onBindViewHolder(AppWallViewHolder holder, int position) {
            PromotionApp pa = items.get(position);

            // Load promotion pic
            if (position < 2 * 10 && !TextUtils.isEmpty(pa.promotionPicUrl)) {
                // Reached only for the first 20 positions with a non-empty picture URL. For
                // example, position 19 can show the picture, while position 20 always hides both
                // the picture and the ad flag.
                holder.promotionPic.setVisibility(View.VISIBLE);
                if (pa.active) {
                    holder.adFlag.setVisibility(View.VISIBLE);
                    // The flag is shown for active apps and is clickable only when the app is
                    // pinned.
                    holder.adFlag.setClickable(pa.pinned);
                } else {
                    holder.adFlag.setVisibility(View.GONE);
                }
                AdImageLoader.getInstance().loadImage(holder.promotionPic, pa.promotionPicUrl);
            } else {
                holder.promotionPic.setVisibility(View.GONE);
                holder.adFlag.setVisibility(View.GONE);
            }

            // Load app icon
            AdImageLoader.getInstance().loadImage(holder.appIcon, pa.appIconUrl);

            holder.displayName.setText(pa.displayName);

            if (TextUtils.isEmpty(pa.promotionText)) {
                holder.promotionText.setVisibility(View.GONE);
            } else {
                holder.promotionText.setVisibility(View.VISIBLE);
                holder.promotionText.setText(pa.promotionText);
            }

            if (!TextUtils.isEmpty(pa.actionText)) {
                holder.actionButton.setText(pa.actionText);
            } else {
                // Without action text from the promotion data, the label follows install state:
                // launch for an installed app, get it otherwise.
                holder.actionButton.setText(pa.installed ? R.string.launch : R.string.get_it);
            }
            // The holder is the listener, so a tap resolves its item from the current adapter
            // position rather than the position it was bound at.
            holder.actionButton.setOnClickListener(holder);

            // The description and its area are shown or hidden together, so an empty description
            // leaves no blank area.
            if(TextUtils.isEmpty(pa.description)) {
                holder.descriptionArea.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
            } else {
                holder.descriptionArea.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(pa.description);
            }
        }

        public final class AppWallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View itemView;
            ImageView promotionPic;
            View adFlag;
            ImageView appIcon;
            TextView displayName;
            TextView promotionText;
            Button actionButton;
            TextView description;
            View descriptionArea;

            public AppWallViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.promotionPic = itemView.findViewById(R.id.iv_promotion_pic);
                this.adFlag = itemView.findViewById(R.id.v_ad_flag);
                this.appIcon = itemView.findViewById(R.id.iv_app_icon);
                this.displayName = itemView.findViewById(R.id.tv_display_name);
                this.promotionText = itemView.findViewById(R.id.tv_promotion_text);
                this.actionButton = itemView.findViewById(R.id.btn_primary);
                this.description = itemView.findViewById(R.id.tv_description);
                this.descriptionArea = itemView.findViewById(R.id.v_description_area);

                this.adFlag.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Only taps on the action button reach the listener; other views routed here, such
                // as the ad flag, fall through.
                if (view == actionButton) {
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while the item is being removed
                    // or layout is pending, so such taps are dropped.
                    if (pos >= 0) {
                        PromotionApp app = AppWallAdapter.this.items.get(pos);
                        listener.onAppClicked(app);
                    }
                }
            }
        }
    }

    /**
     * Implemented in onCreate to open the tapped app through the promotion controller.
     */
    public interface AppClickListener {
        void onAppClicked(PromotionApp app);
    }
}
