/*
 * Android screen that scans storage for large files, lists them, and lets the user filter them and
 * delete the ones they select. onCreate wires the views and asks the presenter to check
 * permission. onPermissionChecked then starts the scan and records its start time. The presenter
 * reports back through onScanStart and showBigFiles. showBigFiles keeps the scan animation up for
 * at least four seconds before moving through the done state to the result list. A row is selected
 * only after a CheckFileDialog confirmation, and deletion runs from ConfirmDeleteDialog through
 * the presenter to onDeleteFinished, which prunes the adapter lists. Size and age filter changes
 * rerun the scan, while a type filter change only refilters the adapter.
 */
package com.alsato.boost.bigfiles.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.bigfiles.BigFilesSettings;
import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.bigfiles.scan.FileTypeHelper;
import com.alsato.boost.bigfiles.ui.adapter.FileListAdapter;
import com.alsato.boost.bigfiles.ui.contract.ScanBigFilesContract;
import com.alsato.boost.bigfiles.ui.presenter.ScanBigFilesPresenter;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation names ScanBigFilesPresenter as this screen's presenter, and every presenter call
 * below goes through presenterHolder.getPresenter().
 */
@ProvidedBy(ScanBigFilesPresenter.class)
public class ScanBigFilesActivity
        extends BaseActivity<ScanBigFilesContract.ScanBigFilesActions>
        implements ScanBigFilesContract.ScanBigFilesView
{
    private static final ThinkLog logger = ThinkLog.getLogger(ScanBigFilesActivity.class);

    /**
     * setViewState compares against these three states. viewState starts at 0, which matches none
     * of them, so the first setViewState call always takes effect.
     */
    private static final int V_SCANNING = 1;
    private static final int V_SCAN_DONE = 2;
    private static final int V_SHOW_RESULT = 3;

    private FileListAdapter fileAdapter;
    private VerticalRecyclerViewFastScroller fastScroller;
    private View progressView;
    private ScanAnimationView scanAnimationView;
    private View completeView;
    private ThinkRecyclerView fileRecyclerView;
    private Button deleteButton;
    private Handler handler;

    private TextView sizeText;
    private TextView timeText;
    private TextView typeText;

    private int viewState;

    /**
     * Set in onPermissionChecked and read in showBigFiles to work out how much longer the scan
     * animation must stay on screen.
     */
    private long scanStartTime;
    /**
     * Stays true until the first showBigFiles call. After that, onScanStart is ignored, and later
     * result lists from filter reruns skip the animation delay.
     */
    private boolean isScanning = true;

    /**
     * Size and age categories sent to every startFindBigFiles call. Both start at 0 and change
     * only through the filter dialogs.
     */
    private int sizeCategory = 0;
    private int timeCategory = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cb);

        // The list is left empty, so the title bar gets no right-side buttons.
        List titleButtons = new ArrayList<>();
        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a3_)
                .showBackButton(this::onBackClick)
                .setRightButtons(titleButtons)
                .apply();
        progressView = findViewById(R.id.rc);
        completeView = findViewById(R.id.a4m);
        scanAnimationView = findViewById(R.id.q3);

        fileRecyclerView = findViewById(R.id.ry);
        fileRecyclerView.setHasFixedSize(true);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout typeLayout = findViewById(R.id.np);
        LinearLayout sizeLayout = findViewById(R.id.nm);
        LinearLayout timeLayout = findViewById(R.id.no);
        typeText = findViewById(R.id.a2_);
        sizeText = findViewById(R.id.a1g);
        timeText = findViewById(R.id.a1y);
        typeLayout.setOnClickListener(this::onTypeClick);
        sizeLayout.setOnClickListener(this::onSizeClick);
        timeLayout.setOnClickListener(this::onTimeClick);

        fastScroller = findViewById(R.id.gn);
        // The delete button and the file adapter are set up inside this check as well, so both are
        // assigned only when the layout contains the fast scroller.
        if (fastScroller != null)
        {
            fastScroller.setRecyclerView(fileRecyclerView);
            fastScroller.setTimeout(1000L);
            fileRecyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

            deleteButton = findViewById(R.id.cd);
            // The button starts disabled and is re-enabled by updateDeleteButton once the selected
            // files add up to more than zero bytes.
            deleteButton.setEnabled(false);
            deleteButton.setOnClickListener(this::onDeleteClick);

            fileAdapter = new FileListAdapter(this);
            // The adapter is in selection mode before any data arrives. Each selection change
            // reaches selectListener, which refreshes the delete button label and state.
            fileAdapter.enterSelectionMode();
            fileAdapter.listener = fileItemListener;
            fileAdapter.selectionListener = selectListener;

            fileRecyclerView.setAdapter(fileAdapter);
            fileRecyclerView.bindEmptyView(findViewById(R.id.z7), fileAdapter);
        }

        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread, so the delayed view-state changes posted in showBigFiles run on the UI thread.
        handler = new Handler();

        // No scan starts here. The presenter answers through onPermissionChecked, which either
        // starts the scan or finishes the activity.
        presenterHolder.getPresenter().checkPermissionAndScan();

        // The ad is loaded once, under the same placement key that finish and onDeleteFinished use
        // to show it.
        AdManager.getInstance().loadInterstitialAd(this, "I_BigFilesMain");

        BigFilesSettings.markBigFilesEntered(this);
    }

    /**
     * Every path that closes the screen goes through here, including the back button and a denied
     * permission, so each of them tries to show the interstitial first.
     */
    @Override
    public void finish() {
        AdManager.getInstance().showInterstitialAd(this, "I_BigFilesMain");
        super.finish();
    }

    private void onBackClick(View V)
    {
        finish();
    }

    private void onTypeClick(View v)
    {
        TypeFilterDialog.newInstance(TypeFilterDialog.TYPE_FILTER).showWithTag(this, "TypeFilterDialogFragment");
    }

    private void onSizeClick(View v)
    {
        TypeFilterDialog.newInstance(TypeFilterDialog.SIZE_FILTER).showWithTag(this, "TypeFilterDialogFragment");
    }

    private void onTimeClick(View v)
    {
        TypeFilterDialog.newInstance(TypeFilterDialog.TIME_FILTER).showWithTag(this, "TypeFilterDialogFragment");
    }

    private void onDeleteClick(View v)
    {
        ConfirmDeleteDialog.newInstance().showWithTag(this, "ConfirmDeleteDialogFragment");
    }

    /**
     * Any change to the adapter's selection ends up in updateDeleteButton.
     */
    private final SelectableAdapter.SelectionListener selectListener = adapter -> onSelectModified(adapter);

    private void onSelectModified(SelectableAdapter adapter)
    {
        logger.detail("==> onSelectModified");
        updateDeleteButton();
    }

    /**
     * A tap on a row opens the file details. Toggling a check mark asks for confirmation before
     * selecting, but unchecks at once. Both callbacks drop positions outside the adapter's current
     * item range.
     */
    private final FileListAdapter.ItemListener fileItemListener = new FileListAdapter.ItemListener()
    {
        @Override
        public final void onItemClick(FileListAdapter fileAdapter, int position, FileInfo file)
        {
            if (position < 0 || position >= fileAdapter.getItemCount())
            {
                return;
            }

            // Show file detail dialog
            FileDetailDialog.newInstance(file)
                    .showWithTag(ScanBigFilesActivity.this, "CheckFileDialogFragment");
        }

        @Override
        public final void onItemCheckToggled(FileListAdapter fileAdapter, int position, FileInfo file)
        {
            if (position < 0 || position >= fileAdapter.getItemCount())
            {
                return;
            }

            // This branch runs whenever the file is not in selectedFiles, including when that list
            // is null or empty. CheckFileDialog later toggles the stored position only if the user
            // confirms. Membership relies on FileInfo's equals.
            if ((fileAdapter.selectedFiles == null || fileAdapter.selectedFiles.isEmpty()) || !fileAdapter.selectedFiles.contains(file))
            {
                // will check
                CheckFileDialog.newInstance(position, file)
                        .showWithTag(ScanBigFilesActivity.this, "CheckFileDialogFragment");
            }
            else
            {
                // will uncheck
                fileAdapter.notifyItemSelectionChanged(position);
            }
        }
    };

    @Override
    public final void onScanStart()
    {
        // No view change happens if the activity is closing, or once the first results have
        // arrived. Rescans started by the size or age filter therefore never bring back the
        // progress view.
        if (isFinishing())
        {
            return;
        }

        if (!isScanning)
        {
            return;
        }

        setViewState(V_SCANNING);
    }

    /**
     * Worked example: if results arrive 1500 ms after scanStartTime, remainingTime is 2500, so the
     * done state shows 2500 ms later and the list at 2700 ms. If they arrive at 5000 ms,
     * remainingTime is -1000, so the done state shows at once and the list 200 ms later.
     */
    @Override
    public final void showBigFiles(List<FileInfo> files)
    {
        if (isScanning)
        {
            logger.detail("==> showScanComplete");
            // Keep the scan animation on screen for at least 4 seconds
            long remainingTime = 4000L - (SystemClock.elapsedRealtime() - scanStartTime);
            if (remainingTime <= 0L)
            {
                setViewState(V_SCAN_DONE);
                handler.postDelayed(() -> setViewState(V_SHOW_RESULT), 200L);
            }
            else
            {
                handler.postDelayed(() -> setViewState(V_SCAN_DONE), remainingTime);
                handler.postDelayed(() -> setViewState(V_SHOW_RESULT), remainingTime + 200L);
            }
            // Cleared after the timing is scheduled, so only the first result list waits on the
            // animation.
            isScanning = false;
        }

        // allFiles holds the presenter's list reference and filteredFiles is a new copy of it.
        // setFilterType then reapplies whichever type filter is active, so a rescan keeps the
        // user's type choice.
        fileAdapter.allFiles = files;
        fileAdapter.filteredFiles = new ArrayList<>(fileAdapter.allFiles);
        fileAdapter.setFilterType(fileAdapter.filterType);
        fileAdapter.notifyDataSetChanged();
        updateDeleteButton();
        // The fast scroller is turned on only for 30 or more visible items. For example, 29 rows
        // leave it off.
        fastScroller.setInUse(fileAdapter.getItemCount() >= 30);
    }

    /**
     * Deleted entries are removed from both lists using selectedFiles, which is why the selection
     * is cleared afterwards. The clear happens only inside the allFiles branch, so it is skipped
     * when allFiles is null or empty.
     */
    @Override
    public final void onDeleteFinished()
    {
        if (fileAdapter.filteredFiles != null && !fileAdapter.filteredFiles.isEmpty())
        {
            fileAdapter.filteredFiles.removeAll(fileAdapter.selectedFiles);
        }
        if (fileAdapter.allFiles != null && !fileAdapter.allFiles.isEmpty())
        {
            fileAdapter.allFiles.removeAll(fileAdapter.selectedFiles);
            fileAdapter.selectedFiles.clear();
        }
        fileAdapter.notifyDataSetChanged();
        updateDeleteButton();
        AdManager.getInstance().showInterstitialAd(this, "I_BigFilesMain");
    }

    /**
     * A selected total of zero or less disables the button and shows the plain label. Otherwise
     * the label includes the formatted total, for example the size of two selected 50 MB files
     * summed.
     */
    private void updateDeleteButton()
    {
        long selectedSize = fileAdapter.getSelectedSize();
        if (selectedSize <= 0L)
        {
            deleteButton.setEnabled(false);
            deleteButton.setText(getString(R.string.fs));
            return;
        }
        deleteButton.setEnabled(true);
        deleteButton.setText(getString(R.string.yz, FileSizeUtils.formatSize(selectedSize)));
    }

    /**
     * When permission is granted, the scan starts with the current size and age categories and the
     * start time used by the minimum animation delay is recorded. When it is denied, the activity
     * finishes, which also tries the interstitial.
     */
    @Override
    public final void onPermissionChecked(boolean granted)
    {
        if (granted)
        {
            presenterHolder.getPresenter().startFindBigFiles(sizeCategory, timeCategory);
            scanStartTime = SystemClock.elapsedRealtime();
            return;
        }
        finish();
    }

    /**
     * Asking for the current state again does nothing. The scanning state leaves the list and
     * delete button untouched. The done state hides them as INVISIBLE, keeping their layout space.
     * Any other value, in practice V_SHOW_RESULT, makes them visible.
     */
    private void setViewState(int state)
    {
        if (viewState == state)
        {
            return;
        }
        viewState = state;
        if (viewState == V_SCANNING)
        {
            progressView.setVisibility(View.VISIBLE);
            completeView.setVisibility(View.GONE);
            scanAnimationView.startScanAnimation();
            return;
        }
        if (viewState == V_SCAN_DONE)
        {
            scanAnimationView.stopScanAnimation();
            progressView.setVisibility(View.GONE);
            completeView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            fileRecyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        progressView.setVisibility(View.GONE);
        completeView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        fileRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter gets the adapter's live selection list and reports completion through
     * onDeleteFinished. The analytics value is the number of files selected at the moment of the
     * call.
     */
    private void deleteSelectedFiles()
    {
        presenterHolder.getPresenter().deleteFiles(fileAdapter.selectedFiles);
        AnalyticsManager.getInstance().sendEvent("click_delete_in_big_files",
                AnalyticsManager.ParamsBuilder.valueParams(String.valueOf(fileAdapter.selectedFiles.size())));
    }

    /**
     * A type filter is applied only inside the adapter, so no rescan happens. The delete button is
     * refreshed because the filter can change what the adapter reports as selected size.
     */
    private void onFilterTypeSelected(int type)
    {
        logger.detail("==> onFilterTypeSelected: ".concat(String.valueOf(type)));
        fileAdapter.setFilterType(type);
        updateDeleteButton();
        typeText.setText(FileTypeHelper.getCategoryName(this, type));
    }

    /**
     * A size change stores the category, updates the label and reruns the scan with both current
     * categories. Since isScanning is already false, the new list replaces the old one without the
     * animation.
     */
    private void onSizeCategorySelected(int category)
    {
        logger.detail("==> onSizeCategorySelected: ".concat(String.valueOf(category)));
        sizeCategory = category;
        sizeText.setText(FileTypeHelper.getCategoryDescription(this, category));
        presenterHolder.getPresenter().startFindBigFiles(sizeCategory, timeCategory);
    }

    /**
     * An age change works like a size change: the category is stored, the label updated and the
     * scan rerun with both categories, and the new results go straight to the list.
     */
    private void onTimeCategorySelected(int category)
    {
        logger.detail("==> onTimeCategorySelected: ".concat(String.valueOf(category)));
        timeCategory = category;
        timeText.setText(FileTypeHelper.getCategoryTip(this, category));
        presenterHolder.getPresenter().startFindBigFiles(sizeCategory, timeCategory);
    }

    @Override
    public final Context getContext()
    {
        return this;
    }

    /**
     * One dialog class serves all three filter kinds. The "filter_type" argument picks the items,
     * the title, the label text and which activity callback gets the chosen value.
     */
    public static final class TypeFilterDialog extends BaseDialogFragment<ScanBigFilesActivity>
    {
        static final int TYPE_FILTER = 0;
        static final int SIZE_FILTER = 1;
        static final int TIME_FILTER = 2;

        public static TypeFilterDialog newInstance(int filterType)
        {
            TypeFilterDialog dialog = new TypeFilterDialog();
            Bundle args = new Bundle();
            args.putInt("filter_type", filterType);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // A row's position indexes these arrays, so the array order is the display order. For
            // example, tapping the third row of the type dialog passes typeFilters[2], which is 3,
            // to onFilterTypeSelected.
            Integer[] typeFilters = {0, 6, 3, 1, 2, 4, 5, 7};
            Integer[] sizeCategories = {0, 1, 2, 3, 4};
            Integer[] timeCategories = {0, 1, 2, 3, 4, 5};
            Context context = getContext();
            assert context != null;
            Bundle args = getArguments();
            assert args != null;
            int filterType = args.getInt("filter_type");
            // With an unrecognised filter type, the adapter and the title both stay null.
            FilterAdapter filterAdapter = null;
            String title;
            if (filterType == TYPE_FILTER)
            {
                filterAdapter = new FilterAdapter(context, filterType, typeFilters);
                title = getString(R.string.a5w);
            }
            else if (filterType == SIZE_FILTER)
            {
                filterAdapter = new FilterAdapter(context, filterType, sizeCategories);
                title = getString(R.string.a09);
            }
            else if (filterType == TIME_FILTER)
            {
                filterAdapter = new FilterAdapter(context, filterType, timeCategories);
                title = getString(R.string.a16);
            }
            else
            {
                title = null;
            }
            ListView listView = new ListView(getContext());
            listView.setDividerHeight(0);
            listView.setAdapter(filterAdapter);
            // The click handler gets the same arrays the adapter was built from, so a clicked
            // position maps to the value shown at that row.
            listView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClick(filterType, typeFilters,
                    sizeCategories, timeCategories, parent, view, position, id));
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.title = title;
            builder.customView = listView;
            return builder.create();
        }

        private void onFilterItemClick(int filterType, Integer[] typeFilters, Integer[] sizeCategories,
                                       Integer[] timeCategories, AdapterView<?> parent, View view, int position, long id)
        {
            // getActivity is null once the fragment is detached. In that case nothing is applied
            // and the dialog is only dismissed.
            ScanBigFilesActivity activity = (ScanBigFilesActivity) getActivity();
            if (activity != null)
            {
                if (filterType == TYPE_FILTER)
                {
                    activity.onFilterTypeSelected(typeFilters[position]);
                }
                else if (filterType == SIZE_FILTER)
                {
                    activity.onSizeCategorySelected(sizeCategories[position]);
                }
                else if (filterType == TIME_FILTER)
                {
                    activity.onTimeCategorySelected(timeCategories[position]);
                }
            }
            dismissSafely(activity);
        }

        /**
         * getView is overridden and inflates its own layout, so the -1 resource passed to
         * ArrayAdapter is never used for inflation.
         */
        final class FilterAdapter extends ArrayAdapter<Integer>
        {
            private int filterType;

            FilterAdapter(Context context, int filterType, Integer[] items)
            {
                super(context, -1, items);
                this.filterType = filterType;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent)
            {
                ViewHolder holder;
                // Recycled rows reuse the ViewHolder stored in their tag. Only new rows are
                // inflated and tagged.
                if (convertView != null)
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                else
                {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fn, parent, false);
                    holder = new ViewHolder();
                    holder.nameText = convertView.findViewById(R.id.a21);
                    convertView.setTag(holder);
                }
                // The same integer item is turned into text by a different FileTypeHelper method
                // for each filter kind: name, description or tip, matching the labels the activity
                // sets on selection.
                if (filterType == TYPE_FILTER)
                {
                    Integer item = getItem(position);
                    assert item != null;
                    holder.nameText.setText(FileTypeHelper.getCategoryName(getContext(), item.intValue()));
                }
                else if (filterType == SIZE_FILTER)
                {
                    Integer item = getItem(position);
                    assert item != null;
                    holder.nameText.setText(FileTypeHelper.getCategoryDescription(getContext(), item.intValue()));
                }
                else if (filterType == TIME_FILTER)
                {
                    Integer item = getItem(position);
                    assert item != null;
                    holder.nameText.setText(FileTypeHelper.getCategoryTip(getContext(), item.intValue()));
                }
                return convertView;
            }

            final class ViewHolder
            {
                TextView nameText;
            }
        }
    }

    /**
     * Confirms deletion of the current selection. The actual removal starts only from the positive
     * button.
     */
    public static final class ConfirmDeleteDialog extends BaseDialogFragment<ScanBigFilesActivity>
    {
        public static ConfirmDeleteDialog newInstance()
        {
            return new ConfirmDeleteDialog();
        }

        /**
         * AlertDialog buttons can be looked up only after the dialog has been created and shown,
         * which is why the recolouring happens in onStart and not in onCreateDialog.
         */
        @Override
        public final void onStart()
        {
            super.onStart();
            Context context = getContext();
            if (context != null)
            {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jp));
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.af);
            // The message string resource is parsed as HTML, so any markup in it is rendered.
            builder.message = Html.fromHtml(getString(R.string.ze));
            return builder.setPositiveButton(R.string.fs, this::onDeleteConfirmed)
                    .setNegativeButton(R.string.cg, null).create();
        }

        /**
         * Hands off to the activity, which passes the selection to the presenter and logs the
         * selection count.
         */
        private void onDeleteConfirmed(DialogInterface dialog, int which)
        {
            ((ScanBigFilesActivity) getActivity()).deleteSelectedFiles();
        }
    }

    /**
     * Shows a file's name, last-modified time and size, with a button that opens the file in
     * another app.
     */
    public static final class FileDetailDialog extends BaseDialogFragment<ScanBigFilesActivity>
    {
        private FileInfo fileInfo;

        public static FileDetailDialog newInstance(FileInfo file)
        {
            FileDetailDialog dialog = new FileDetailDialog();
            Bundle args = new Bundle();
            args.putParcelable("key_file_info", file);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public final void onStart()
        {
            super.onStart();
            Context context = getContext();
            if (context != null)
            {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            if (args != null)
            {
                // fileInfo is read back from the arguments on every dialog creation, so it is
                // restored after the fragment is recreated.
                fileInfo = args.getParcelable("key_file_info");
            }
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = fileInfo.getName();
            builder.message = getString(R.string.yx, FormatUtils.formatDateTime(getActivity(), fileInfo.lastModified),
                    FileSizeUtils.formatSize(fileInfo.size));
            return builder.setPositiveButton(R.string.a6q, this::onOpenClick)
                    .setNegativeButton(R.string.cg, null).create();
        }

        private void onOpenClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String mimeType = fileInfo.mimeType;
            String type = TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
            intent.setDataAndType(AndroidUtils.getUriForFile(getActivity(), new File(fileInfo.path)), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // startActivity can fail, for example when no app handles the type. Any exception is
            // logged and shown to the user as a short toast.
            try
            {
                startActivity(intent);
            }
            catch (Exception e)
            {
                logger.error(e);
                Toast.makeText(getActivity(), getString(R.string.a58), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the user to confirm before a file is checked. The adapter position is captured when the
     * dialog is created, and only a confirm toggles selection at that stored position.
     */
    public static final class CheckFileDialog extends BaseDialogFragment<ScanBigFilesActivity>
    {
        private FileInfo fileInfo;
        private int adapterPosition;

        public static CheckFileDialog newInstance(int position, FileInfo file)
        {
            CheckFileDialog dialog = new CheckFileDialog();
            Bundle args = new Bundle();
            args.putParcelable("key_file_info", file);
            args.putInt("key_adapter_position", position);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public final void onStart()
        {
            super.onStart();
            Context context = getContext();
            if (context != null)
            {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            if (args != null)
            {
                fileInfo = args.getParcelable("key_file_info");
                adapterPosition = args.getInt("key_adapter_position");
            }
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.title = fileInfo.getName();
            builder.message = getString(R.string.zf);
            return builder.setPositiveButton(R.string.wq, this::onCheckConfirmed)
                    .setNegativeButton(R.string.cg, null).create();
        }

        /**
         * The stored position is used as is on the activity's adapter, with no check that the same
         * file is still at that index.
         */
        private void onCheckConfirmed(DialogInterface dialog, int which)
        {
            ((ScanBigFilesActivity) getActivity()).fileAdapter.notifyItemSelectionChanged(adapterPosition);
        }
    }
}
