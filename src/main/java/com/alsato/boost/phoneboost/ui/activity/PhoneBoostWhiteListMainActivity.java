/*
 * Lists the apps on the boost white list, lets the user remove them, and opens the screen that
 * adds more. The presenter supplied through ProvidedBy loads the apps and reports back through
 * showLoading and showApps. A remove tap in the adapter goes through mItemClickListener to the
 * presenter's removeFromWhiteList. The presenter then answers with onAppRemoved, so the rows and
 * the count change only after the presenter has acted.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.alsato.boost.phoneboost.ui.adapter.WhiteListAdapter;
import com.alsato.boost.phoneboost.ui.contract.WhiteListMainContract;
import com.alsato.boost.phoneboost.ui.presenter.PhoneBoostWhiteListMainPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * show white list apps
 */
@ProvidedBy(PhoneBoostWhiteListMainPresenter.class)
public class PhoneBoostWhiteListMainActivity extends BaseActivity<WhiteListMainContract.WhiteListMainPresenterActions> implements WhiteListMainContract.WhiteListMainView {

    /**
     * Holds the rows on screen; onAppRemoved searches its items list to find the app to drop.
     */
    private WhiteListAdapter mAdapter;
	private TextView mCountText;
	/**
	 * Made visible only while at least one app is listed, alongside mCountText; an empty or null
	 * list hides it.
	 */
	private View mEmptyLayout;
	private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c4);

        TitleBar titleBar = findViewById(R.id.w7);

        List<TitleBar.TitleButton> titleButtonList = new ArrayList<>();
        // The only title button; it opens the screen for adding apps to the white list.
        TitleBar.TitleButton addFileIcon = new TitleBar.TitleButton(new TitleBar.ButtonIcon(R.drawable.e_),
                new TitleBar.ButtonText(R.string.a6), new TitleBar.OnTitleButtonClickListener<TitleBar.TitleButton>() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButton titleButton, int titleButtonType) {
                Intent intent = new Intent(PhoneBoostWhiteListMainActivity.this, PhoneBoostAddWhiteListActivity.class);
                PhoneBoostWhiteListMainActivity.this.startActivity(intent);
            }
        });
        titleButtonList.add(addFileIcon);

        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.hn)
                .setButtons(titleButtonList)
                .setOnBackClickListener(view -> finish())
                .apply();

        mEmptyLayout = findViewById(R.id.a3t);
        mCountText = findViewById(R.id.yh);
        mProgressBar = findViewById(R.id.es);
        View emptyView = findViewById(R.id.a3k);
        // Indeterminate, so the bar keeps spinning until showApps hides it once the list arrives.
        mProgressBar.setIndeterminate(true);
        ThinkRecyclerView thinkRecyclerView = findViewById(R.id.rr);
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setEmptyView(emptyView);

        mAdapter = new WhiteListAdapter(this, false);
        // Remove taps on a row are routed to the presenter rather than handled here.
        mAdapter.listener = mItemClickListener;
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        thinkRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showApps(List<InstalledApp> installedApps) {
        // A null or empty list hides the count layout. The adapter is still given that list below,
        // so old rows are cleared. With three apps the count reads "3".
        if (installedApps == null || installedApps.isEmpty()) {
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mCountText.setText(String.valueOf(installedApps.size()));
        }

        mProgressBar.setVisibility(View.GONE);
        mAdapter.setItems(installedApps);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppRemoved(InstalledApp app) {
        if (app != null) {
            // indexOf relies on InstalledApp equality, so an app not found in the list, such as a
            // repeated callback, changes nothing.
            List<InstalledApp> installedApps = mAdapter.items;
            if (CollectionUtils.isEmpty(installedApps)) {
                return;
            }
            int index = installedApps.indexOf(app);
            if (index >= 0) {
                mAdapter.removeItem(app);
                mAdapter.notifyDataSetChanged();
                // The count is read from the same list reference taken before removeItem; for
                // example, 3 apps before the removal show "2" after it.
                if (CollectionUtils.isEmpty(installedApps)) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mCountText.setText(String.valueOf(installedApps.size()));
                }
            }
        }
    }

    private final WhiteListAdapter.OnWhiteListItemRemoveListener mItemClickListener =
            new WhiteListAdapter.OnWhiteListItemRemoveListener() {
                @Override
                public void onItemRemove(InstalledApp application) {
                    // Only asks the presenter; the view changes when onAppRemoved is called back.
                    presenterHolder.getPresenter().removeFromWhiteList(application);
                }
            };
}
