/*
 * Runs a duplicate-file cleaner screen: after a permission check it asks the presenter to scan,
 * shows a scan animation, then lists the duplicate groups it finds in a sectioned adapter with
 * every duplicate preselected. The user can change the selection per file or through a filter
 * dialog, open a single file, and confirm deletion. The selected files of all groups are handed to
 * the presenter, whose delete result refills the list. The activity, its adapter and three nested
 * dialog fragments share the adapter's group objects and selection totals, and the clean button's
 * label and enabled state follow those totals.
 */
package com.alsato.boost.duplicatefiles.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.activity.SuggestUpgradePremiumActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.duplicatefiles.DuplicateFilesPrefs;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.alsato.boost.duplicatefiles.model.ScanResult2;
import com.alsato.boost.duplicatefiles.ui.adapter.DuplicateFilesAdapter;
import com.alsato.boost.duplicatefiles.ui.contract.DuplicateFilesContract;
import com.alsato.boost.duplicatefiles.ui.presenter.DuplicateFilesMainPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ProvidedBy(DuplicateFilesMainPresenter.class)
public class DuplicateFilesMainActivity extends BaseActivity<DuplicateFilesContract.Presenter>
        implements DuplicateFilesContract.View {

    private static final ThinkLog logger = ThinkLog.forTag(DuplicateFilesMainActivity.class.getSimpleName());

    /**
     * Null when the layout lacks it; it is wired to the recycler view only when present.
     */
    private VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Kept as a field so the filter entry can be hidden at creation and made visible once results
     * arrive.
     */
    private TitleBar.MenuItem menuItem;
    private TitleBar titleBar;
    private View scanLayout;
    private ScanAnimationView scanAnimationView;
    private TextView scanningText;
    private Button cleanButton;

    private DuplicateFilesAdapter adapter;

    /**
     * Posted with a delay when scanning starts and removed when results arrive, so the text shows
     * only on scans that take longer than the delay.
     */
    private final Runnable showScanningTextRunnable = new Runnable() {
        @Override
        public void run() {
            scanningText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bh);

        // Records that the cleaner was entered, before any permission check or scan.
        DuplicateFilesPrefs.markEnteredCleaner(this);

        // Titlebar
        titleBar = findViewById(R.id.w7);
        List<TitleBar.MenuItem> items = new ArrayList<>();
        menuItem = new TitleBar.MenuItem(new TitleBar.IconInfo(R.drawable.gq),
                new TitleBar.NameInfo(R.string.wu), this::showFilterDialog);
        // Hidden until showFindResult, so the filter dialog cannot act on an empty adapter.
        menuItem.visible = false;
        items.add(menuItem);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a3r)
                .setMenuItems(items)
                .setModeOption(TitleBar.TitleMode.View, 1)
                .setBackListener(this::onTitleBarBack)
                .apply();

        scanLayout = findViewById(R.id.rc);
        scanAnimationView = scanLayout.findViewById(R.id.q3);
        scanningText = scanLayout.findViewById(R.id.a0p);

        cleanButton = findViewById(R.id.cd);
        cleanButton.setOnClickListener(this::onCleanButtonClicked);

        ThinkRecyclerView recyclerView = findViewById(R.id.ry);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DuplicateFilesAdapter(this);
        // adapterListener is a field initializer, so it already exists here even though it is
        // declared further down.
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
        // The empty view is bound to the adapter so it can appear when the adapter has no items.
        recyclerView.bindEmptyView(findViewById(R.id.a3k), adapter);
        fastScroller = findViewById(R.id.gn);
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setTimeout(1000L);
            recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        // Starts the flow; setPermissionGranted either launches the scan or closes the screen.
        presenterHolder.getPresenter().checkPermission();

        // Both interstitials are loaded up front so they are ready when finish or showDeleteResult
        // displays them.
        AdManager.getInstance().loadInterstitialAd(this, "I_DuplicateFilesCleanerMain");
        AdManager.getInstance().loadInterstitialAd(this, "I_DuplicateFilesDeleteTaskResult");
    }

    /**
     * Every exit path goes through here, including the title bar back button and a denied
     * permission, so the main interstitial is shown on each of them.
     */
    @Override
    public void finish() {
        AdManager.getInstance().showInterstitialAd(this, "I_DuplicateFilesCleanerMain");
        super.finish();
    }

    private void showFilterDialog(View view, TitleBar.MenuItem item, int position) {
        FilterDialogFragment.newInstance()
                .showWithTag(this, "FilterDialogFragment");
    }

    private void onTitleBarBack(View view) {
        finish();
    }

    /**
     * Goes straight to the delete confirmation when the premium check is skipped for the device's
     * country or the remove-ads flag is off. Otherwise a license or trial is required, and without
     * one the upgrade screen opens instead of the dialog.
     */
    private void onCleanButtonClicked(View view) {
        if (CountryCodeProvider.shouldSkipPremiumCheck(this) || !RemoteConfig.isRemoveAdsEnabled(this)) {
            ConfirmDeleteDuplicateFilesDialogFragment.newInstance()
                    .showWithTag(this, "ConfirmDeleteDuplicateFilesDialogFragment");
            return;
        }

        if (!LicenseController.isLicensedOrInTrial(this)) {
            SuggestUpgradePremiumActivity.start(this);
            return;
        }

        ConfirmDeleteDuplicateFilesDialogFragment.newInstance()
                .showWithTag(this, "ConfirmDeleteDuplicateFilesDialogFragment");
    }

    @Override
    public void showFindStarted() {
        scanLayout.setVisibility(View.VISIBLE);
        scanAnimationView.startScanAnimation();

        // With an 8000 ms delay, a scan that finishes in 5 s never shows the text, because
        // showFindResult removes the pending runnable first.
        scanningText.postDelayed(showScanningTextRunnable, 8000);
    }

    @Override
    public void updateProgress(int progress, long findSize) {
        // Progress only reaches the log; the screen shows just the animation while scanning.
        logger.detail("Found " + progress + " files, total size : " + FileSizeUtils.formatSize(findSize));
    }

    @Override
    public void showFindResult(ScanResult2 result) {
        menuItem.visible = true;
        titleBar.refreshMenuItems();
        scanAnimationView.stopScanAnimation();
        scanLayout.setVisibility(View.GONE);
        // Cancels the delayed text if it has not yet run, so it cannot appear after the scan
        // layout is gone.
        scanningText.removeCallbacks(showScanningTextRunnable);

        adapter.addItems(result.groups);
        // Selection is applied after the groups are added, so the default selection covers the new
        // result.
        adapter.selectAllDuplicates();

        // The null check guards only the toast; addItems above has already received the list.
        if (result.groups != null && !result.groups.isEmpty()) {
            Toast.makeText(this, getString(R.string.a5c), Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
        cleanButton.setVisibility(View.VISIBLE);
        // The fast scroller is used only for long lists: 30 or more adapter items turn it on, 29
        // or fewer leave it off.
        fastScroller.setInUse(adapter.getItemCount() >= 30);
    }

    @Override
    public void showDeleteResult(List<DuplicateGroup> deletedGroups) {
        adapter.addItems(deletedGroups);
        adapter.notifyDataSetChanged();
        long selectedSize = adapter.selectedSize;
        // A size of zero or less disables the button and shows the plain label; any positive size
        // includes the formatted size in the label.
        if (selectedSize <= 0) {
            cleanButton.setEnabled(false);
            cleanButton.setText(getString(R.string.fs));
        } else {
            cleanButton.setEnabled(true);
            cleanButton.setText(getString(R.string.yz, FileSizeUtils.formatSize(selectedSize)));
        }

        AdManager.getInstance().showInterstitialAd(this, "I_DuplicateFilesDeleteTaskResult");

        AnalyticsManager.getInstance().sendEvent("clean_duplicate_files", null);
    }

    @Override
    public void setPermissionGranted(boolean isGranted) {
        // True starts the scan; false closes the screen, which also shows the exit interstitial
        // through finish.
        if (isGranted) {
            presenterHolder.getPresenter().findDuplicateFiles();
        } else {
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Receives adapter events: a file click opens the detail dialog, and a change in selection
     * totals updates the clean button.
     */
    private final DuplicateFilesAdapter.SelectionListener adapterListener = new DuplicateFilesAdapter.SelectionListener() {
        @Override
        public void onFileClicked(FileInfo fileInfo) {
            ViewFileDialogFragment.newInstance(fileInfo)
                    .showWithTag(DuplicateFilesMainActivity.this, "ViewFileDialogFragment");
        }

        @Override
        public void onSelectionStatsChanged(int selectedFileCount, long selectedFileSize) {
            // The file count decides the state, so the button stays disabled when nothing is
            // selected even if a size is reported.
            if (selectedFileCount > 0) {
                cleanButton.setEnabled(true);
                cleanButton.setText(getString(R.string.yz, FileSizeUtils.formatSize(selectedFileSize)));
            } else {
                cleanButton.setEnabled(false);
                cleanButton.setText(R.string.fs);
            }
        }
    };

    /**
     * Shows one file's name and path and offers to open it in another app.
     */
    public static final class ViewFileDialogFragment extends BaseDialogFragment<DuplicateFilesMainActivity> {
        private FileInfo fileInfo;

        public static ViewFileDialogFragment newInstance(FileInfo fileInfo) {
            ViewFileDialogFragment fragment = new ViewFileDialogFragment();
            Bundle args = new Bundle();
            // The file travels in the arguments bundle rather than a constructor, so it is
            // restored when the system recreates the fragment.
            args.putParcelable("key_file_info", fileInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                // The dialog's buttons exist only after it is shown, which is why the colour is
                // set in onStart rather than in onCreateDialog.
                AlertDialog dialog = (AlertDialog) getDialog();
                assert dialog != null;
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                // Reads the file back from the arguments on every creation, including after
                // recreation.
                fileInfo = args.getParcelable("key_file_info");
            }

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = fileInfo.getName();
            builder.message = getString(R.string.hj, fileInfo.path);
            builder.setPositiveButton(R.string.a6q, this::onOpenFileClicked);
            // The neutral button has no listener, so it only dismisses the dialog.
            builder.setNeutralButton(R.string.cg, null);
            return builder.create();
        }

        private void onOpenFileClicked(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String mimeType = fileInfo.mimeType;
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "*/*";
            }
            // The file path is turned into a URI by AndroidUtils, and read permission is granted
            // so the receiving app can read through it.
            intent.setDataAndType(AndroidUtils.getUriForFile(getActivity(), new File(fileInfo.path)), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Any failure to start, such as no app matching the type, is logged and reported with
            // a toast instead of crashing the screen.
            try {
                startActivity(intent);
            } catch (Exception e) {
                logger.error(e);
                Toast.makeText(getActivity(), getString(R.string.a58), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for confirmation, then sends every selected file of every group to the presenter for
     * deletion.
     */
    public static final class ConfirmDeleteDuplicateFilesDialogFragment extends BaseDialogFragment<DuplicateFilesMainActivity> {
        public static ConfirmDeleteDuplicateFilesDialogFragment newInstance() {
            return new ConfirmDeleteDuplicateFilesDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                AlertDialog dialog = (AlertDialog) getDialog();
                assert dialog != null;
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.kn);
            builder.message = Html.fromHtml(getString(R.string.ze));
            builder.setPositiveButton(R.string.fs, this::onConfirmDelete);
            builder.setNeutralButton(R.string.cg, null);
            return builder.create();
        }

        private void onConfirmDelete(DialogInterface dialog, int which) {
            // The fragment reaches into its host activity for both the presenter and the adapter,
            // so it must be shown from DuplicateFilesMainActivity.
            DuplicateFilesMainActivity activity = (DuplicateFilesMainActivity) getActivity();
            DuplicateFilesContract.Presenter presenter = activity.presenterHolder.getPresenter();
            DuplicateFilesAdapter adapter = activity.adapter;
            // Collect the selected files of every duplicate group
            Set<FileInfo> selectedFiles = new HashSet<>();
            // Each section of the adapter is one group, so section indices double as group indices
            // for getItem.
            int groupCount = adapter.getSectionCount();
            for (int i = 0; i < groupCount; i++) {
                selectedFiles.addAll(adapter.getItem(i).selectedFiles);
            }
            presenter.deleteDuplicateFiles(selectedFiles);
        }
    }

    /**
     * Offers four bulk selection actions; the clicked row index picks both the action and its
     * toast message.
     */
    public static final class FilterDialogFragment extends BaseDialogFragment<DuplicateFilesMainActivity> {
        public static FilterDialogFragment newInstance() {
            return new FilterDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // options and toastInfo are parallel arrays, and onOptionItemClicked indexes toastInfo
            // with the same position as the clicked row.
            final Integer[] options = new Integer[]{
                    R.string.h0,
                    R.string.h1,
                    R.string.ws,
                    R.string.i8,
            };
            final Integer[] toastInfo = new Integer[]{
                    R.string.a5c,
                    R.string.a5d,
                    R.string.a5h,
                    R.string.a56,
            };
            Context context = getContext();
            assert context != null;

            Bundle args = getArguments();
            assert args != null;

            SortOptionAdapter adapter = new SortOptionAdapter(context, options);

            String title = getString(R.string.wu);

            ListView listView = new ListView(getContext());
            listView.setDividerHeight(0);
            listView.setAdapter(adapter);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 10 dp bottom margin below the list inside the dialog.
            params.setMargins(0, 0, 0, DensityUtils.dpToPx(context, 10.0f));
            listView.setLayoutParams(params);
            listView.setOnItemClickListener(((adapterView, view, position, id) ->
                    onOptionItemClicked(toastInfo, adapterView, view, position, id)));

            DialogBuilder builder = new DialogBuilder(getContext());
            builder.customView = listView;
            builder.title = title;
            return builder.create();
        }

        /**
         * Index 0 restores the default duplicate selection, 1 keeps only each group's last file
         * unselected, 2 selects every file, and any other index clears all selections.
         */
        private void onOptionItemClicked(Integer[] toastInfo, AdapterView adapterView, View view, int index, long id) {
            DuplicateFilesMainActivity activity = (DuplicateFilesMainActivity) getActivity();
            if (activity != null) {
                // Index 0 shows the same toast that showFindResult shows after a scan with
                // results.
                if (index == 0) {
                    activity.adapter.selectAllDuplicates();
                    activity.adapter.notifyDataSetChanged();
                } else if (index == 1) {
                    // Select every file of a group except the last one
                    DuplicateFilesAdapter adapter = activity.adapter;
                    for (int i = 0; i < adapter.getSectionCount(); i++) {
                        DuplicateGroup group = adapter.getItem(i);
                        group.selectedFiles.clear();
                        // Counting down from size - 2 selects everything but the last file. A
                        // group of 3 gets files 1 and 0, while a group of 1 starts at -1 and ends
                        // with nothing selected.
                        for (int j = group.files.size() - 2; j >= 0; j--) {
                            group.selectedFiles.add(group.files.get(j));
                        }
                    }

                    // Totals are recomputed after the direct edits to selectedFiles so the clean
                    // button matches.
                    adapter.updateSelectionStats();
                    activity.adapter.notifyDataSetChanged();
                } else if (index == 2) {
                    DuplicateFilesAdapter adapter = activity.adapter;
                    for (int i = 0; i < adapter.getSectionCount(); i++) {
                        DuplicateGroup group = adapter.getItem(i);
                        // Adds every file of every group without clearing first.
                        group.selectedFiles.addAll(group.files);
                    }

                    adapter.updateSelectionStats();
                    activity.adapter.notifyDataSetChanged();
                } else {
                    DuplicateFilesAdapter adapter = activity.adapter;
                    for (int i = 0; i < adapter.getSectionCount(); i++) {
                        adapter.getItem(i).selectedFiles.clear();
                    }

                    // Totals are zeroed by hand instead of recomputed, because every selection was
                    // just cleared; notifySelectionChanged then passes them on.
                    adapter.selectedCount = 0;
                    adapter.selectedSize = 0;
                    adapter.notifySelectionChanged();
                    activity.adapter.notifyDataSetChanged();
                }

                Toast.makeText(activity, getString(toastInfo[index]), Toast.LENGTH_LONG).show();
            }

            // Dismisses through the host activity even when it is null, so the dialog closes in
            // both cases.
            dismissInHost(activity);
        }

        /**
         * Items are string resource ids, and each row shows the text that id resolves to.
         */
        final class SortOptionAdapter extends ArrayAdapter<Integer> {
            SortOptionAdapter(Context context, Integer[] sortOptions) {
                // The -1 resource is never inflated because getView is overridden and inflates its
                // own row layout.
                super(context, -1, sortOptions);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // A recycled row carries its ViewHolder in its tag, so the text view lookup runs
                // only once per new row.
                if (convertView != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fn, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.titleText = convertView.findViewById(R.id.a21);
                    convertView.setTag(viewHolder);
                }

                Integer sortOptionTextId = getItem(position);
                assert sortOptionTextId != null;
                // The string is resolved through the fragment so the id is read with the
                // fragment's resources.
                viewHolder.titleText.setText(FilterDialogFragment.this.getString(sortOptionTextId));

                return convertView;
            }

            final class ViewHolder {
                TextView titleText;
            }
        }
    }
}
