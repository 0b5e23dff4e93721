/*
 * Lists break-in reports from a cursor supplied by the presenter and lets the user open one,
 * delete one, or multi-select and delete several. onCreate builds the title bar, recycler view and
 * bottom selection bar, wires the adapter listener, then asks the presenter to load alerts. The
 * presenter answers through showAlerts, appendAlerts, showEmptyAlerts or showAlertPage, and each
 * of these swaps the adapter's cursor. Selection state lives in the adapter (selectionMode,
 * selectedFiles) and is shared by the activity and both dialog fragments. setSelectionMode swaps
 * the title bar for the bottom bar and resets the selection, while onSelectionChanged keeps the
 * count text, delete icon and select-all box in step.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.applock.database.BreakInReportDao;
import com.alsato.boost.applock.ui.adapter.AppLockCursorAdapter;
import com.alsato.boost.applock.ui.contract.BreakInAlertContract;
import com.alsato.boost.applock.ui.presenter.BreakInAlertListPresenter;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ProvidedBy(BreakInAlertListPresenter.class)
public class BreakInAlertListActivity extends AppLockBaseActivity<BreakInAlertContract.BreakInAlertPresenter> implements BreakInAlertContract.BreakInAlertView {
    private static final ThinkLog sLogger = ThinkLog.getLogger(BreakInAlertListActivity.class);
    /**
     * Tint for the bottom-bar delete icon while nothing is selected; white replaces it once at
     * least one item is picked.
     */
    private static int emptyTintColor = Color.parseColor("#92BAF7");
    /**
     * Title-bar item that enters selection mode; it stays hidden until a loaded cursor has rows,
     * and is hidden again whenever the list becomes empty.
     */
    private TitleBar.TitleItem deleteAction;
    private TitleBar titleBar;
    private ViewGroup bottomBar;
    private AppLockCursorAdapter adapter;
    private TextView selectedCountText;
    private PartialCheckBox selectAllCheckBox;
    private ImageView deleteImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        List<TitleBar.TitleItem> titleItems = new ArrayList<>();
        // Tapping this title item switches the list into selection mode, which hides the title bar
        // and shows the bottom bar.
        deleteAction = new TitleBar.TitleItem(new TitleBar.ImageButton(R.drawable.gk), new TitleBar.TextButton(R.string.le), new TitleBar.OnTitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleItem, int i) {
                setSelectionMode(true);
            }
        });
        // Starts hidden because no alerts are loaded yet; showAlerts sets its visibility from the
        // item count.
        deleteAction.visible = false;
        titleItems.add(deleteAction);
        titleItems.add(new TitleBar.TitleItem(new TitleBar.ImageButton(R.drawable.io), new TitleBar.TextButton(R.string.x1), new TitleBar.OnTitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleItem, int i) {
                Intent intent = new Intent(BreakInAlertListActivity.this, BreakInAlertSettingActivity.class);
                startActivity(intent);
            }
        }));
        titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().
                setItems(titleItems).setTitleMode(TitleBar.TitleMode.View, R.string.a3a).setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onTitleClick(TitleBar.Anchor anchor) {
                // The title's back anchor first leaves selection mode, and only outside selection
                // mode does it close the screen.
                if (adapter.selectionMode) {
                    setSelectionMode(false);
                } else {
                    finish();
                }
            }
        }).apply();
        ThinkRecyclerView recyclerView = findViewById(R.id.x6);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler view shows this view when the adapter has no items, for example after
        // showEmptyAlerts passes a null cursor.
        recyclerView.setEmptyView(findViewById(R.id.n3));
        adapter = new AppLockCursorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.listener = new AppLockCursorAdapter.CursorItemListener() {
            @Override
            public void onItemClick(int position) {
                // getItem can return null for a position it cannot resolve, so the detail screen
                // is opened only for a real report.
                BreakInReportDao.BreakInReport report = adapter.getItem(position);
                if (report != null) {
                    Intent intent = new Intent(BreakInAlertListActivity.this, BreakInAlertDetailActivity.class);
                    // The detail screen receives the report's timestamp, photo path and package
                    // name as the extras "time", "photo_path" and "package_name".
                    intent.putExtra("time", report.timestamp);
                    intent.putExtra("photo_path", report.photoPath);
                    intent.putExtra("package_name", report.packageName);
                    startActivity(intent);
                } else {
                    sLogger.debug("BreakInEvent get from adapter is null.");
                }
            }

            @Override
            public void onItemLongClick(long id, int position) {
                // A long press asks for confirmation before removing one report; the dialog
                // carries the position, row id and photo path so that its confirm button can hand
                // them to the presenter.
                BreakInReportDao.BreakInReport report = adapter.getItem(position);
                if (report != null) {
                    DeleteOneAlertDialogFragment dialog = DeleteOneAlertDialogFragment.newInstance(position, id, report.photoPath);
                    showDialogFragment(dialog, "DeleteOneAlertConfirmDialogFragment");
                } else {
                    sLogger.debug("BreakInEvent get from adapter is null.");
                }
            }

            @Override
            public void onSelectionChanged(Map<Long, String> selectedItems) {
                if (CollectionUtils.isEmpty(selectedItems)) {
                    selectedCountText.setText("");
                    // With nothing selected, the delete icon is dimmed and made unclickable, so
                    // the delete-selected dialog can only open when at least one entry is
                    // selected.
                    deleteImageView.setColorFilter(emptyTintColor);
                    deleteImageView.setClickable(false);
                } else {
                    deleteImageView.setColorFilter(Color.WHITE);
                    deleteImageView.setClickable(true);
                    selectedCountText.setText(getString(R.string.a4j, selectedItems.size()));
                }

                // Check state 1: all items selected, 2: not all selected
                if (selectedItems.size() == adapter.getItemCount()) {
                    selectAllCheckBox.setCheckState(1);
                } else {
                    selectAllCheckBox.setCheckState(2);
                }
            }
        };

        bottomBar = findViewById(R.id.r1);
        // This bottom-bar view leaves selection mode, which also clears the selection.
        findViewById(R.id.lv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionMode(false);
            }
        });
        deleteImageView = findViewById(R.id.jm);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation for deleting the selected reports; what is passed to the
                // presenter is decided only when the dialog is confirmed.
                DeleteAllAlertsDialogFragment dialog = DeleteAllAlertsDialogFragment.newInstance();
                showDialogFragment(dialog, "DeleteConfirmDialogFragment");
            }
        });

        selectedCountText = findViewById(R.id.a1e);
        selectAllCheckBox = findViewById(R.id.dn);
        // Starts in the not-all-selected state because the selection begins empty.
        selectAllCheckBox.setCheckState(2);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two states: from 1 it clears every selection, from 2 it
                // selects every row, and the new state is applied at the end in both cases.
                int state = selectAllCheckBox.getCheckState();
                if (state == 1) {
                    adapter.selectedFiles.clear();
                    adapter.notifyDataSetChanged();
                    if (adapter.listener != null) {
                        adapter.listener.onSelectionChanged(adapter.selectedFiles);
                    }
                    state = 2;
                } else if (state == 2) {
                    // Walks the whole cursor from the first row, mapping each row's id to its
                    // photo path; an empty cursor adds nothing, and putting an id that is already
                    // selected just overwrites the same entry.
                    if (adapter.cursorData.moveToFirst()) {
                        while (true) {
                            adapter.selectedFiles.put(adapter.cursorData.getId(), adapter.cursorData.getPhotoPath());
                            if (adapter.cursorData.moveToNext() == false) {
                                break;
                            }
                        }
                    }
                    // Rows are rebound so their checkboxes show the new selection, then the
                    // listener updates the count text and delete icon.
                    adapter.notifyDataSetChanged();
                    if (adapter.listener != null) {
                        adapter.listener.onSelectionChanged(adapter.selectedFiles);
                    }
                    state = 1;
                }
                selectAllCheckBox.setCheckState(state);
            }
        });

        // Loading starts only after all views and listeners exist, because the presenter's replies
        // go to showAlerts or showEmptyAlerts, which use the adapter, the delete action and the
        // title bar.
        presenterHolder.getPresenter().loadAlerts();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter's cursor before the activity is torn down.
        adapter.swapCursor(null);
        super.onDestroy();
    }

    /**
     * Empties the selection both when entering and when leaving, so each selection session starts
     * from zero; the listener call then resets the count text, dims the delete icon and sets the
     * select-all box.
     */
    private void setSelectionMode(boolean mode) {
        adapter.selectedFiles.clear();
        adapter.selectionMode = mode;
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged(adapter.selectedFiles);
        }
        if (mode) {
            titleBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAlerts(Cursor newCursor) {
        adapter.swapCursor(newCursor);
        adapter.notifyDataSetChanged();
        // The title-bar delete item is shown only when the new cursor has rows, and refresh makes
        // the title bar redraw with that flag.
        deleteAction.visible = adapter.getItemCount() > 0;
        titleBar.refresh();
    }

    @Override
    public void appendAlerts(Cursor newCursor) {
        adapter.swapCursor(newCursor);
        adapter.notifyDataSetChanged();
        // Hides the delete item only when the new cursor has no rows; a non-empty cursor leaves
        // its visibility as it was.
        if (newCursor.getCount() <= 0 && deleteAction != null) {
            deleteAction.visible = false;
            titleBar.refresh();
        }
        // Leaves selection mode after the new data is in place, which also drops any selection
        // that referred to the old cursor.
        setSelectionMode(false);
    }

    @Override
    public void showEmptyAlerts() {
        // A null cursor empties the adapter, so the recycler view falls back to its empty view.
        adapter.swapCursor(null);
        adapter.notifyDataSetChanged();
        if (deleteAction != null) {
            deleteAction.visible = false;
            titleBar.refresh();
        }
        setSelectionMode(false);
    }

    @Override
    public void showAlertPage(Cursor newCursor, int position) {
        adapter.swapCursor(newCursor);
        // Reports only the row at position as removed, so the list animates that one row instead
        // of rebinding everything; position should match the row that is missing from newCursor.
        adapter.notifyItemRemoved(position);
        if (newCursor.getCount() <= 0 && deleteAction != null) {
            deleteAction.visible = false;
            titleBar.refresh();
        }
        setSelectionMode(false);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the title anchor: it first exits selection mode, and only outside
        // selection mode does it close the screen.
        if (adapter.selectionMode) {
            setSelectionMode(false);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    /**
     * Confirmation dialog for a single report; its inputs are stored in the fragment arguments so
     * they survive the dialog being recreated.
     */
    public static final class DeleteOneAlertDialogFragment extends BaseDialogFragment<BreakInAlertListActivity> {
        public static DeleteOneAlertDialogFragment newInstance(int position, long fileId, String photoPath) {
            DeleteOneAlertDialogFragment dialogFragment = new DeleteOneAlertDialogFragment();
            Bundle args = new Bundle();
            args.putLong("alert_id", fileId);
            args.putInt("position", position);
            args.putString("photo_path", photoPath);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog() {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.f_);
            builder.messageResId = R.string.ii;
            return builder
                    .setPositiveButton(R.string.fs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle args = getArguments();
                            assert args != null;
                            // If the arguments lack them, the id and position fall back to 0; on
                            // confirm, the three values go to the presenter's saveAlert.
                            long id = args.getLong("alert_id", 0);
                            int position = args.getInt("position", 0);
                            String photoPath = args.getString("photo_path");
                            BreakInAlertListActivity activity = (BreakInAlertListActivity) getActivity();
                            activity.presenterHolder.getPresenter().saveAlert(id, photoPath, position);
                        }
                    }).setNeutralButton(R.string.cg, null).create();
        }
    }

    /**
     * Confirmation for deleting the reports picked in selection mode; it reads the selection
     * directly from the host activity's adapter at the moment of confirmation.
     */
    public static final class DeleteAllAlertsDialogFragment extends BaseDialogFragment<BreakInAlertListActivity> {

        public static DeleteAllAlertsDialogFragment newInstance() {
            return new DeleteAllAlertsDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            DialogBuilder builder = new DialogBuilder(getActivity())
                    .setTitle(R.string.f_);
            builder.messageResId = R.string.ih;
            return builder
                    .setPositiveButton(R.string.fs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BreakInAlertListActivity activity = (BreakInAlertListActivity) getActivity();
                            // If every row is selected, for example 5 of 5, the presenter clears
                            // all alerts in one call; otherwise, for example 2 of 5, only the
                            // selected id-to-path map is passed to saveAlertPaths.
                            if (activity.adapter.selectedFiles.size() == activity.adapter.getItemCount()) {
                                activity.presenterHolder.getPresenter().clearAlerts();
                            } else {
                                activity.presenterHolder.getPresenter().saveAlertPaths(activity.adapter.selectedFiles);
                            }
                        }
                    }).setNeutralButton(R.string.cg, null).create();
        }
    }

}
