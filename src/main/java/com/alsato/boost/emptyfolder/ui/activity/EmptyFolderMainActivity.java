/*
 * Drives the main empty-folder screen, from scanning, through listing what was found, to handing
 * the list to the cleaning screen. onCreate sets up the title bar and list and calls
 * onStartCleanRequested. showPermissionResult(true) then requests a scan and starts the Lottie
 * animation, and showScanProgress and showEmptyFolders report the scan. showEmptyFolders uses
 * lottieView, which is assigned only in showPermissionResult(true), so a granted result has to
 * come first. The clean button passes adapter.items to CleanEmptyFolderActivity unless an upgrade
 * prompt is shown. tipsView is an overlay that both Back paths close before leaving.
 */
package com.alsato.boost.emptyfolder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.activity.SuggestUpgradePremiumActivity;
import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.ui.adapter.EmptyFolderAdapter;
import com.alsato.boost.emptyfolder.ui.contract.EmptyFolderMainContract;
import com.alsato.boost.emptyfolder.ui.presenter.EmptyFolderMainPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(EmptyFolderMainPresenter.class)
public class EmptyFolderMainActivity extends BaseActivity<EmptyFolderMainContract.Presenter>
        implements EmptyFolderMainContract.EmptyFolderMainView {
    /**
     * Its text is the native banner placement that onCreate preloads; CleanEmptyFolderActivity
     * uses the same name.
     */
    private ResultAdInfo taskResult = new ResultAdInfo("NB_EmptyFolderTaskResult");

    private EmptyFolderAdapter adapter;
    private VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Null until showPermissionResult(true) assigns it.
     */
    private LottieAnimationView lottieView;
    private View countLayout;
    private View resultLayout;
    private TextView countText;
    private TextView summaryText;

    private Button cleanButton;
    private TextView hintText;

    private View tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdManager.getInstance().preloadNativeBannerAd(this, taskResult.text);

        EmptyFolderPrefs.setEnteredEmptyFolderCleaner(this);

        setContentView(R.layout.bj);

        // The single right-hand title button opens EmptyFolderSettingsActivity through
        // onMenuItemClick.
        List titleCustomSettings = new ArrayList<>();
        titleCustomSettings.add(new TitleBar.TitleButtonInfo(new TitleBar.ButtonIcon(R.drawable.io),
                new TitleBar.ButtonName(R.string.x1),
                (view, buttonInfo, position) -> onMenuItemClick(view, buttonInfo, position)));
        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setRightButtonInfoList(titleCustomSettings)
                .setBackButtonOnClickListener((View.OnClickListener) view -> onBackClick(view))
                .setTitle(TitleBar.TitleMode.View, R.string.a3u)
                .apply();

        countLayout = findViewById(R.id.a4l);
        resultLayout = findViewById(R.id.a37);
        countText = findViewById(R.id.z4);

        tipsView = findViewById(R.id.a3j);

        summaryText = findViewById(R.id.z5);
        ThinkRecyclerView recyclerView = findViewById(R.id.s8);

        cleanButton = findViewById(R.id.c5);
        cleanButton.setOnClickListener(view -> onCleanClick(view));

        hintText = findViewById(R.id.y3);
        hintText.setOnClickListener(view -> showTips(view));

        adapter = new EmptyFolderAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Fast scroller
        fastScroller = findViewById(R.id.gn);
        // The scroller is wired up only if the layout contains it, and it hides 1000 ms after
        // scrolling stops.
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setTimeout(1000);
            recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        // Starts the presenter flow; results arrive through the view methods below.
        presenterHolder.getPresenter().onStartCleanRequested();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart takes the persistable read/write grant again for the stored SD card tree
        // URI, if one is stored.
        Uri uri = EmptyFolderPrefs.getSdcardTopTreeUri(getApplicationContext());
        if (uri != null) {
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException e) {
                // The stored grant is no longer held, so there is nothing to keep.
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back only closes the tips overlay; Back leaves the screen only when the
        // overlay is hidden.
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Opens the settings screen; all three parameters are ignored.
     */
    private void onMenuItemClick(View view, TitleBar.TitleButtonInfo customAction, int itemViewId) {
        Intent intent = new Intent(EmptyFolderMainActivity.this, EmptyFolderSettingsActivity.class);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
            return;
        } else {
            finish();
        }
    }

    /**
     * The upgrade prompt replaces cleaning only when all three hold: upgrade suggestions are not
     * disabled for the country, remove-ads is enabled remotely, and the user is neither licensed
     * nor in a trial. In every other case cleaning starts and this screen finishes, so Back does
     * not return to the scan.
     */
    private void onCleanClick(View view) {
        if (isFinishing()) {
            return;
        }

        if (!CountryCodeProvider.isUpgradeSuggestionDisabled(this)) {
            if (RemoteConfig.isRemoveAdsEnabled(this)) {
                if (!LicenseController.isLicensedOrInTrial(this)) {
                    SuggestUpgradePremiumActivity.start(this);
                    return;
                }
            }
        }

        CleanEmptyFolderActivity.start(this, adapter.items);
        finish();
    }

    @Override
    public final void showScanProgress(int scannedCount) {
        countLayout.setVisibility(View.VISIBLE);
        countText.setText(String.valueOf(scannedCount));
    }

    @Override
    public final void showEmptyFolders(List<EmptyFolderItem> emptyFolderItems) {
        // Stops the scan animation and rewinds it to frame 0 before anything else, even when the
        // activity is finishing.
        lottieView.cancelAnimation();
        lottieView.setProgress(0F);

        if (isFinishing()) {
            return;
        }

        // A null or empty result skips the list and opens the cleaning screen in its "nothing to
        // clean" mode.
        if (emptyFolderItems == null || emptyFolderItems.isEmpty()) {
            CleanEmptyFolderActivity.startWithoutCleaning(this);
            finish();
            return;
        }

        resultLayout.setVisibility(View.VISIBLE);

        countText.setText(String.valueOf(emptyFolderItems.size()));

        summaryText.setText(getString(R.string.a0x, emptyFolderItems.size()));

        adapter.items = emptyFolderItems;

        // The fast scroller is enabled only for long lists: 99 items leaves it off, 100 turns it
        // on.
        fastScroller.setInUse(adapter.getItemCount() >= 100);

        cleanButton.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showPermissionResult(boolean granted) {
        // A granted result starts the scan and its animation; a denial closes the screen.
        if (granted) {
            presenterHolder.getPresenter().onScanRequested();
            lottieView = findViewById(R.id.ns);
            lottieView.playAnimation();
        } else {
            finish();
        }
    }

    /**
     * Shows the tips overlay and asks the list to rebind every row.
     */
    private void showTips(View view) {
        tipsView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
