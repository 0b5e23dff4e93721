/*
 * Scans for groups of similar photos, shows them in a three-column grid and deletes the photos the
 * user selects after a confirmation dialog. The presenter drives the flow: onCreate asks it to
 * check permission, showPermissionResult starts the scan, and scan callbacks update a summary
 * header, the grid and the bottom bar. Cleaning reports back through onCleanItem, onCleanProgress
 * and showCleanResult. The adapter owns the groups and the selection totals; this activity, its
 * listener and the nested dialog read and change that state directly. An interstitial ad is loaded
 * on create and shown whenever the screen finishes.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoListAdapter;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.similarphoto.ui.view.SimilarPhotoContract;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogBuilder;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Names SimilarPhotoMainPresenter as the presenter behind this view; every call to it goes through
 * presenterHolder.getPresenter().
 */
@ProvidedBy(SimilarPhotoMainPresenter.class)
public class SimilarPhotoMainActivity extends BaseActivity<SimilarPhotoContract.SimilarPhotoPresenter>
        implements SimilarPhotoContract.SimilarPhotoView {

    /**
     * Scan overlay views, shown in onScanStarted and hidden again in onScanFinished or
     * showScannedPhotos.
     */
    private View scanContainer;
    private ScanAnimationView scanAnimationView;
    private TextView scanText;

    private ProgressBar progressBar;
    private View bottomBar;
    private CheckBox selectAllCheckBox;
    private Button cleanButton;
    private View emptyView;

    /**
     * Package-private so the nested confirmation dialog can read groups and the current selection
     * when the user confirms.
     */
    SimilarPhotoListAdapter adapter;
    /**
     * Set when a scan starts; read only for the debug timing toast in showScannedPhotos.
     */
    private long scanStartTime;

    /**
     * Adapter callbacks that open a photo viewer, confirm cleaning of a single group, and keep the
     * clean button and select-all box in step with the selection.
     */
    private final SimilarPhotoListAdapter.Listener adapterListener = new SimilarPhotoListAdapter.Listener() {
        @Override
        public void onPhotoClicked(int imagePosition, PhotoGroup photoGroup) {
            SimilarPhotoImageViewActivity.start(SimilarPhotoMainActivity.this, photoGroup, imagePosition);

        }

        @Override
        public void onGroupSelectClicked(int groupPosition, PhotoGroup groupItem) {
            // A group with nothing selected opens no dialog.
            if (groupItem.selectedPhotos.isEmpty()) {
                return;
            }
            // Adds up the byte sizes of the group's selected photos, e.g. photos of 2 MB and 3 MB
            // give 5 MB for the dialog text.
            long size = 0;
            for (SimilarPhoto photo : groupItem.selectedPhotos) {
                size += photo.size;
            }

            // The group position goes into the dialog arguments, so on confirm the group is
            // fetched again from the adapter and its selection at that moment is cleaned.
            ConfirmCleanPhotosDialogFragment.newInstance(groupItem.selectedPhotos.size(), size, groupPosition)
                    .showWithTag(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");

        }

        @Override
        public void onSelectionChanged(int count, long size) {
            // When nothing is selected the button is disabled and select-all is unchecked. A
            // positive count only re-enables the button and never re-checks the box.
            if (count <= 0) {
                cleanButton.setText(R.string.d4);
                cleanButton.setEnabled(false);

                selectAllCheckBox.setChecked(false);
            } else {
                cleanButton.setText(getString(R.string.bv, count, FileSizeUtils.formatSize(size)));
                cleanButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ci);

        // The single right-hand title button opens the photo recycle bin.
        List<TitleBar.TitleButtonInfo> p = new ArrayList<>();
        p.add(new TitleBar.TitleButtonInfo(
                new TitleBar.IconResHolder(R.drawable.ib),
                new TitleBar.TextResHolder(R.string.vl),
                this::openRecycleBin));
        TitleBar titleBar = findViewById(R.id.w7);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.a4p);
        configure.setRightButtonInfoList(p);
        configure.setBackButtonOnClickListener(this::onBackClick);
        configure.apply();

        scanContainer = findViewById(R.id.rc);
        scanAnimationView = scanContainer.findViewById(R.id.q3);
        scanText = scanContainer.findViewById(R.id.a0p);

        ThinkRecyclerView photoRv = (ThinkRecyclerView) findViewById(R.id.s9);
        photoRv.setHasFixedSize(true);
        photoRv.setItemAnimator(null);
        // Photo cells take one of the three columns. Every other row the adapter reports (summary
        // header, group headers, size footer) spans the full width. The lookup reads the adapter
        // field, which is assigned before the list is laid out.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isPhotoType(position)) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });
        photoRv.setLayoutManager(manager);

        adapter = new SimilarPhotoListAdapter(this);
        adapter.listener = adapterListener;
        photoRv.setAdapter(adapter);

        emptyView = findViewById(R.id.a3k);
        View scanJunkBtn = emptyView.findViewById(R.id.y7);
        scanJunkBtn.setOnClickListener(this::onScanJunkClick);

        progressBar = findViewById(R.id.es);
        progressBar.setIndeterminate(true);

        bottomBar = findViewById(R.id.a36);
        selectAllCheckBox = bottomBar.findViewById(R.id.dl);
        View selectAllContainer = bottomBar.findViewById(R.id.a42);
        selectAllContainer.setOnClickListener(this::toggleSelectAll);

        cleanButton = bottomBar.findViewById(R.id.c5);
        cleanButton.setOnClickListener(this::onCleanClick);

        // Runs only on a fresh start, so recreating the activity does not trigger a second
        // permission check and scan.
        if (savedInstanceState == null) {
            presenterHolder.getPresenter().checkPermissionAndScan();
        }

        // 加载广告
        AdManager.getInstance().loadInterstitialAd(this, "I_SimilarPhotosTaskResult");
    }

    /**
     * Every exit path passes through here, including back, the junk-scan shortcut and a denied
     * permission. The ad is therefore requested before the activity closes.
     */
    @Override
    public void finish() {
        AdManager.getInstance().showInterstitialAd(this, "I_SimilarPhotosTaskResult");
        super.finish();
    }

    private void openRecycleBin(View view, TitleBar.TitleButtonInfo action, int actionPosition) {
        Intent intent = new Intent(this, PhotoRecycleBinActivity.class);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Switches to the junk scan screen and closes this one, so back does not return here.
     */
    private void onScanJunkClick(View view) {
        Intent intent = new Intent(this, ScanJunkActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The box is toggled first and the branch follows its new state. Unchecking clears every
     * group's selection and zeroes the adapter totals. It then calls notifySelectionChanged, so
     * the listener disables the clean button.
     */
    private void toggleSelectAll(View view) {
        selectAllCheckBox.toggle();

        if (selectAllCheckBox.isChecked()) {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        } else {
            // Assumes adapter items at indices below getSectionCount are PhotoGroups; any other
            // type there would fail the cast.
            int groupCount = adapter.getSectionCount();
            for (int i = 0; i < groupCount; i++) {
                ((PhotoGroup) adapter.getItem(i)).clearSelection();
            }
            adapter.selectedCount = 0;
            adapter.selectedSize = 0L;
            adapter.notifySelectionChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Totals every selected photo across all groups and opens the dialog without a group position,
     * so confirming cleans the whole selection.
     */
    private void onCleanClick(View view) {
        Set<SimilarPhoto> photos = adapter.getSelectedPhotos();
        long size = 0;
        for (SimilarPhoto photo : photos) {
            size += photo.size;
        }
        ConfirmCleanPhotosDialogFragment.newInstance(photos.size(), size)
                .showWithTag(this, "ConfirmCleanPhotosDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 27 the list is redrawn and the selection totals are recomputed from the
        // adapter. All other codes go to the base class.
        if (requestCode == 27) {
            adapter.notifyDataSetChanged();
            adapter.recalculateSelection();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showPermissionResult(boolean granted) {
        if (granted) {
            presenterHolder.getPresenter().scanPhotos();
        } else {
            finish();
        }
    }

    /**
     * Posted when a scan starts and removed when it ends, so the text appears only if a scan runs
     * longer than 8 seconds.
     */
    private final Runnable showScanTextRunnable = new Runnable() {
        @Override
        public void run() {
            scanText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onScanStarted() {
        scanContainer.setVisibility(View.VISIBLE);
        scanAnimationView.startScanAnimation();

        scanText.postDelayed(showScanTextRunnable, 8000);

        bottomBar.setVisibility(View.GONE);

        scanStartTime = SystemClock.elapsedRealtime();

        // A fresh summary item at 0% replaces the header, and the adapter is flagged as scanning.
        SimilarPhotoListAdapter.SummaryItem summaryItem = adapter.new SummaryItem();
        summaryItem.scanning = true;
        summaryItem.progress = 0;
        adapter.setHeader(summaryItem);
        adapter.scanning = true;
    }

    @Override
    public void onScanFinished() {
        scanAnimationView.stopScanAnimation();
        scanText.removeCallbacks(showScanTextRunnable);

        scanContainer.setVisibility(View.GONE);
    }

    @Override
    public void showScanProgress(int totalCount, int scannedCount) {
        // Multiplies before dividing to keep integer precision: 100 of 250 gives 10000 / 250 = 40,
        // while 1 of 3 gives 33 rather than 0. totalCount must be positive, because zero throws
        // ArithmeticException.
        int percent = scannedCount * 100 / totalCount;
        // A new header item is built on each update instead of changing the previous one.
        SimilarPhotoListAdapter.SummaryItem summaryItem = adapter.new SummaryItem();
        summaryItem.scanning = true;
        summaryItem.progress = percent;
        adapter.setHeader(summaryItem);
    }

    @Override
    public void showPhotoGroups(List<PhotoGroup> photoGroups) {
        // Hides the spinner once groups arrive, then adds them to the adapter and redraws.
        progressBar.setVisibility(View.GONE);

        adapter.addItems(photoGroups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showScannedPhotos(List<PhotoGroup> groups, long totalPhotoSize) {
        scanAnimationView.stopScanAnimation();
        scanText.removeCallbacks(showScanTextRunnable);

        scanContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // With no groups only the size footer and the empty view appear, and the bottom bar stays
        // hidden from onScanStarted. Otherwise every photo is preselected and the select-all box
        // is checked to match.
        if (groups.isEmpty()) {
            adapter.addSizeFooter(totalPhotoSize);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.addItems(groups);
            adapter.addSizeFooter(totalPhotoSize);

            adapter.selectAll();
            adapter.notifyDataSetChanged();

            bottomBar.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(true);
        }

        // Debug builds show the scan time in whole seconds, e.g. 12500 ms gives "12s".
        if (AppPrefs.isDebugEnabled(this)) {
            long cost = SystemClock.elapsedRealtime() - scanStartTime;
            String msg = "Find Complete, " + cost / 1000 + "s";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCleanItem(String fileName, int totalCount) {
        // The dialog's maximum is the number of photos to clean. The tag lets onCleanProgress and
        // showCleanResult find it again.
        ProgressDialogFragment dialog = new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.fy)
                .setMax(totalCount)
                .build(fileName);
        dialog.showWithTag(this, "clean_photos_progress_dialog");
    }

    @Override
    public void onCleanProgress(int progress) {
        // If the dialog is not currently attached, the lookup returns null and the progress update
        // is dropped.
        ProgressDialogFragment dialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("clean_photos_progress_dialog");
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    @Override
    public void showCleanResult(List<PhotoGroup> photoGroups, long cleanedSize, int cleanedCount) {
        // The progress dialog is dismissed before the list is rebuilt from the presenter's result.
        dismissDialogFragment("clean_photos_progress_dialog");

        // With no groups left the empty view replaces the list and the bottom bar is hidden.
        // Otherwise the remaining groups are shown with the footer and the bar stays visible.
        if (photoGroups.isEmpty()) {
            adapter.addItems(null);
            adapter.addSizeFooter(cleanedSize);
            adapter.notifyDataSetChanged();

            emptyView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            adapter.addItems(photoGroups);
            adapter.addSizeFooter(cleanedSize);
            adapter.notifyDataSetChanged();

            bottomBar.setVisibility(View.VISIBLE);
        }

        // Reports the number of cleaned photos whichever branch ran.
        Toast.makeText(this, getString(R.string.gb, cleanedCount), Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirmation dialog whose two factories differ by the clean_group flag. Only the per-group
     * factory also stores group_position. Because everything lives in the arguments bundle, the
     * choice survives fragment recreation.
     */
    public static final class ConfirmCleanPhotosDialogFragment extends BaseDialogFragment<SimilarPhotoMainActivity> {

        static ConfirmCleanPhotosDialogFragment newInstance(int totalCount, long totalSize, int groupPosition) {
            ConfirmCleanPhotosDialogFragment fragment = new ConfirmCleanPhotosDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("clean_group", true);
            bundle.putInt("group_position", groupPosition);
            bundle.putInt("count", totalCount);
            bundle.putLong("size", totalSize);
            fragment.setArguments(bundle);
            return fragment;
        }

        static ConfirmCleanPhotosDialogFragment newInstance(int totalCount, long totalSize) {
            ConfirmCleanPhotosDialogFragment fragment = new ConfirmCleanPhotosDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("clean_group", false);
            bundle.putInt("count", totalCount);
            bundle.putLong("size", totalSize);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // Requires creation through newInstance, since only the factories set the arguments.
            assert bundle != null;

            int totalCount = bundle.getInt("count");
            long totalSize = bundle.getLong("size");

            View view = View.inflate(getContext(), R.layout.ds, null);
            TextView sizeHintTextView = view.findViewById(R.id.a1f);
            TextView spaceTextView = view.findViewById(R.id.a27);

            sizeHintTextView.setText(getString(R.string.hw, totalCount));
            spaceTextView.setText(getString(R.string.i4, FileSizeUtils.formatSize(totalSize)));

            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.km);
            builder.customView = view;
            // The positive button hands the same arguments to onCleanConfirmed; the negative
            // button just closes the dialog.
            return builder
                    .setPositiveButton(R.string.d4, (dialog, which) -> onCleanConfirmed(bundle, dialog, which))
                    .setNegativeButton(R.string.cg, null).create();
        }

        private void onCleanConfirmed(Bundle bundle, DialogInterface dialog, int which) {
            // If the fragment is no longer attached to the activity, confirming does nothing.
            SimilarPhotoMainActivity activity = (SimilarPhotoMainActivity) getActivity();
            if (activity != null) {

                // The per-group branch cleans only that group's selected photos; the other branch
                // cleans the adapter's full selection. Both send the same analytics event, with
                // the count reduced to a range by getCountRange.
                if (bundle.getBoolean("clean_group")) {
                    int position = bundle.getInt("group_position");

                    PhotoGroup group = (PhotoGroup) activity.adapter.getItem(position);
                    Set<SimilarPhoto> selectedPhotos = group.selectedPhotos;
                    activity.presenterHolder.getPresenter().cleanPhotos(selectedPhotos);

                    AnalyticsManager.getInstance().sendEvent(
                            "clean_similar_photos",
                            AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(selectedPhotos.size())));
                } else {
                    Set<SimilarPhoto> photosToClean = activity.adapter.getSelectedPhotos();
                    activity.presenterHolder.getPresenter().cleanPhotos(photosToClean);

                    AnalyticsManager.getInstance().sendEvent(
                            "clean_similar_photos",
                            AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(photosToClean.size())));
                }
            }

        }
    }

    /**
     * The activity is its own context for callers that use the view contract.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
