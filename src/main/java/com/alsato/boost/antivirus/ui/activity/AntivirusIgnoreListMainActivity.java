/*
 * Shows the apps in the ignore list with a count and a loading indicator. The presenter named in
 * @ProvidedBy drives it through three view calls. showLoading reveals the progress bar.
 * showIgnoredApps installs the list. showAppUnignored drops one app and refreshes the count. A tap
 * on a row's action sends that app to the presenter, and getContext returns this activity for the
 * presenter's use.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.antivirus.model.IgnoredApp;
import com.alsato.boost.antivirus.ui.contract.IgnoreListContract;
import com.alsato.boost.antivirus.ui.presenter.AntivirusIgnoreListMainPresenter;
import com.alsato.boost.antivirus.ui.result.AppListAdapter;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

@ProvidedBy(AntivirusIgnoreListMainPresenter.class)
public class AntivirusIgnoreListMainActivity extends BaseActivity<IgnoreListContract.IgnoreListPresenter> implements IgnoreListContract.IgnoreListView {

    /**
     * Holds the count label and is hidden whenever the list has no apps.
     */
    private View listContainer;
    private TextView countText;
    private AppListAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Wired into the adapter in onCreate, so a row action hands its IgnoredApp to the presenter's
     * addListener.
     */
    private final AppListAdapter.ActionListener itemRemoveListener = new AppListAdapter.ActionListener() {
        @Override
        public final void onAppAction(IgnoredApp ignoredApp) {
            AntivirusIgnoreListMainActivity.this.presenterHolder.getPresenter().addListener(ignoredApp);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c4);
        ((TitleBar) this.findViewById(R.id.w7)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a3z).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AntivirusIgnoreListMainActivity.this.finish();
            }
        }).apply();
        this.listContainer = this.findViewById(R.id.a3t);
        ((TextView) this.findViewById(R.id.z6)).setText(R.string.yp);
        ((TextView) this.findViewById(R.id.ys)).setText(R.string.gv);
        this.countText = (this.findViewById(R.id.yh));
        this.progressBar = this.findViewById(R.id.es);
        View emptyView = this.findViewById(R.id.a3k);
        // Indeterminate mode shows a spinner rather than a percentage. The bar stays visible until
        // showIgnoredApps hides it.
        this.progressBar.setIndeterminate(true);
        ThinkRecyclerView recyclerView = this.findViewById(R.id.rr);
        recyclerView.setHasFixedSize(true);
        // The empty view is registered here so the recycler has something to show when there are
        // no rows.
        recyclerView.setEmptyView(emptyView);
        this.adapter = new AppListAdapter(this);
        this.adapter.mListener = this.itemRemoveListener;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showIgnoredApps(List<IgnoredApp> ignoredApps) {
        // Treats null and empty the same way: the container is hidden and the count label keeps
        // whatever text it had before.
        if (ignoredApps == null || ignoredApps.isEmpty()) {
            this.listContainer.setVisibility(View.GONE);
        } else {
            this.listContainer.setVisibility(View.VISIBLE);
            this.countText.setText(String.valueOf(ignoredApps.size()));
        }

        this.progressBar.setVisibility(View.GONE);
        // Both adapter fields point to the same list object. That is why the size read in
        // showAppUnignored reflects removals made through either field.
        this.adapter.mFilteredApps = ignoredApps;
        this.adapter.mApps = ignoredApps;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void showAppUnignored(IgnoredApp ignoredApp) {
        // A null app is ignored and nothing changes.
        if (ignoredApp != null) {
            // This is the same object as adapter.mApps, so after the removal below its size is
            // the new count.
            List ignoredAppList = this.adapter.mApps;
            // Acts only when the app is in the adapter's current list. An app that is not found
            // leaves the rows and the count unchanged.
            if (!CollectionUtils.isEmpty(ignoredAppList) && ignoredAppList.indexOf(ignoredApp) >= 0) {
                AppListAdapter listAdapter = this.adapter;
                if (ignoredApp != null && !CollectionUtils.isEmpty(listAdapter.mApps)) {
                    listAdapter.mFilteredApps.remove(ignoredApp);
                    listAdapter.mApps.remove(ignoredApp);
                }
                this.adapter.notifyDataSetChanged();
                // Checks the list after the removal. For example, three apps minus one shows "2",
                // and removing the last app hides the container.
                if (CollectionUtils.isEmpty(ignoredAppList)) {
                    this.listContainer.setVisibility(View.GONE);
                } else {
                    this.listContainer.setVisibility(View.VISIBLE);
                    this.countText.setText(String.valueOf(ignoredAppList.size()));
                }

            }
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
