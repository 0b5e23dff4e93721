/*
 * Shows the files of one junk category and lets the user select and delete them. The category
 * arrives through start, which stores it in TransientDataStore; onCreate pops it back out and
 * hands its files to the presenter. Types 1 and 2 are shown as a three-column grid through
 * JunkGroupAdapter, and every other type uses a linear JunkGroupAdapter2 list; mediaMode decides
 * which adapter each later step touches. Both adapters report selection totals to the clean
 * button, which opens ConfirmCleanFilesDialog; its positive button passes the groups and chosen
 * files to the presenter.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.helper.FileOpenHelper;
import com.alsato.boost.whatsappcleaner.business.JunkFileScanner;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.alsato.boost.whatsappcleaner.ui.adapter.JunkGroupAdapter;
import com.alsato.boost.whatsappcleaner.ui.adapter.JunkGroupAdapter2;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerJunkMessageContract;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerJunkMessagePresenter;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.SilentChangeAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.util.TransientDataStore;

import java.util.List;
import java.util.Set;

/**
 * The presenter is reached through presenterHolder, and the activity implements View2 so that it
 * receives showJunkGroups, showCleanComplete and showError calls.
 */
@ProvidedBy(WhatsAppCleanerJunkMessagePresenter.class)
public class WhatsAppCleanerJunkMessageActivity extends BaseTaskResultActivity<WhatsAppCleanerJunkMessageContract.Presenter>
        implements WhatsAppCleanerJunkMessageContract.View2 {

    private static final ThinkLog log = ThinkLog.getLogger(WhatsAppCleanerJunkMessageActivity.class);

    /**
     * Key under which start and onCreate pass the category through TransientDataStore instead of
     * through Intent extras.
     */
    private static final String PUT_DATA_KEY_JUNK_ITEM = "whatsappjunkmessage://junk_item";

    /**
     * Only one of the two adapters is built, depending on mediaMode; the other stays null for the
     * life of the activity.
     */
    JunkGroupAdapter2 filesAdapter;
    JunkGroupAdapter mediaAdapter;
    boolean mediaMode = false;
    private ProgressBar progressBar;
    private View emptyView;
    private ThinkRecyclerView recyclerView;
    private Button cleanButton;
    /**
     * Last total reported by whichever adapter listener is active, in bytes; the confirm dialog
     * shows it as the size to be freed.
     */
    private long selectedSize;
    private JunkCategory2 junkItem;
    /**
     * Listener for the grid adapter; its size callback keeps the same button rules as
     * groupClickListener.
     */
    private final JunkGroupAdapter.JunkActionListener itemClickListener = new JunkGroupAdapter.JunkActionListener() {
        @Override
        public void onTotalSizeChanged(long totalSize) {
            log.detail("Selected " + totalSize);
            selectedSize = totalSize;
            // A positive total enables the button and puts the formatted size in its label; zero
            // or less restores the plain label and disables it, so cleaning with nothing selected
            // cannot start.
            if (totalSize > 0) {
                cleanButton.setEnabled(true);
                cleanButton.setText(getString(R.string.c1, FileSizeUtils.formatFileSize(totalSize)));
            } else {
                cleanButton.setText(R.string.d4);
                cleanButton.setEnabled(false);
            }
        }

        @Override
        public void onJunkItemClicked(int fileType, JunkGroup group, JunkFile junkFile, int groupPosition, int childPosition) {
            log.detail("==> onClickItem, groupPosition: " + groupPosition + ", childPosition: " + childPosition);
            // Type 2 opens the image viewer at the tapped position within its group, type 1 hands
            // the single file to the video opener, and other types do nothing.
            if (fileType == 2) {

                WhatsAppCleanerImageViewActivity.start(WhatsAppCleanerJunkMessageActivity.this, group, childPosition);

            } else if (fileType == 1) {
                FileOpenHelper.openVideoFile(WhatsAppCleanerJunkMessageActivity.this, junkFile.file);
            }
        }
    };
    private final JunkGroupAdapter2.ChildActionListener groupClickListener = new JunkGroupAdapter2.ChildActionListener() {

        @Override
        public void onTotalSizeChanged(long totalSize) {
            log.detail("Selected " + totalSize);
            selectedSize = totalSize;
            if (totalSize > 0) {
                cleanButton.setEnabled(true);
                cleanButton.setText(getString(R.string.c1, FileSizeUtils.formatFileSize(totalSize)));
            } else {
                cleanButton.setText(R.string.d4);
                cleanButton.setEnabled(false);
            }
        }

        @Override
        public void onChildClick(int fileType, JunkFile junkFile) {
            log.detail("==> onClickItem");
            // Voice notes (3) and documents (5) use the generic opener and audio (4) uses the
            // audio opener. Other types ignore the click.
            if (fileType == 3 || fileType == 5) {

                FileOpenHelper.openFile(WhatsAppCleanerJunkMessageActivity.this, junkFile.file);
            } else if (fileType == 4) {
                FileOpenHelper.openAudioFile(WhatsAppCleanerJunkMessageActivity.this, junkFile.file);
            }
        }

        @Override
        public boolean onChildLongClick() {
            log.detail("==> onLongClickItem");
            // Returning false leaves the long click unhandled, so nothing beyond the log line
            // happens.
            return false;
        }
    };

    /**
     * Launch entry point; the category must be stored before startActivity so that onCreate can
     * find it.
     */
    public static void start(Activity activity, JunkCategory2 junkItem) {
        TransientDataStore.getInstance()
                .put(PUT_DATA_KEY_JUNK_ITEM, junkItem);
        activity.startActivity(new Intent(activity, WhatsAppCleanerJunkMessageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cu);
        selectedSize = 0;
        // Without a category, nothing on the screen can be built, so the activity closes before
        // any view or listener is set up.
        junkItem = (JunkCategory2) TransientDataStore.getInstance().pop(PUT_DATA_KEY_JUNK_ITEM);
        if (junkItem == null) {
            finish();
            return;
        }

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, JunkFileScanner.getFileTypeNameRes(junkItem.type))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        progressBar = findViewById(R.id.a4i);
        emptyView = findViewById(R.id.a3k);
        // The header text depends on the category type, with a fallback string for any type
        // outside 1 to 5.
        switch (junkItem.type) {
            case 1:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.hc));
                break;
            case 2:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.h9));
                break;
            case 3:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.hd));
                break;
            case 4:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.h6));
                break;
            case 5:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.h8));
                break;
            default:
                ((TextView) findViewById(R.id.z6)).setText(getString(R.string.he));
                break;
        }
        recyclerView = findViewById(R.id.s1);
        cleanButton = findViewById(R.id.c5);
        // The button starts disabled with its plain label until an adapter reports a selected
        // total above zero.
        cleanButton.setText(R.string.d4);
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this::onCleanClick);

        List<JunkFile> junkFiles = junkItem.files;
        // Types 1 and 2 are shown as a media grid, the others as a file list
        mediaMode = junkItem.type == 2 || junkItem.type == 1;
        // Groups are built from the raw file list off the activity, and the result comes back as
        // showJunkGroups, which creates the adapter.
        presenterHolder.getPresenter().loadJunk(junkFiles);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 redraws the grid adapter and recomputes its selected total; mediaAdapter
        // is only assigned in media mode. Any other code goes to the base class.
        if (requestCode == 0) {
            mediaAdapter.notifyDataSetChanged();
            mediaAdapter.recalculateTotalSize();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void onCleanClick(View view) {
        // In media mode the grid's getAllJunkItems set is counted, matching what the dialog's
        // positive button later passes to cleanJunk. The list mode uses the selected items.
        Set<JunkFile> selectedItems = mediaMode ? mediaAdapter.getAllJunkItems() : filesAdapter.getSelectedItems();
        ConfirmCleanFilesDialog
                .newInstance(selectedItems.size(), selectedSize)
                .showWithTag(this, "ConfirmCleanFilesDialogFragment");

        AnalyticsManager.getInstance().sendEvent(
                "click_clean_in_whatsapp_messages",
                null);
    }

    @Override
    public void showError(String error) {
        // An error only logs and makes the progress bar visible again; it shows no message.
        log.detail("==> showGroupMessagesStart " + error);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showJunkGroups(List<JunkGroup> junkGroups) {
        // The progress bar hides as soon as groups arrive, even when the list is empty, and
        // bindEmptyView takes over for that case.
        progressBar.setVisibility(View.GONE);
        if (mediaMode) {
            mediaAdapter = new JunkGroupAdapter(this, junkGroups, junkItem.type);
            mediaAdapter.listener = itemClickListener;
            // Three columns per row. The span lookup below gives a header the full span count, so
            // a group with 5 files shows its header alone on one row, then rows of 3 and 2
            // thumbnails.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            // Group headers span the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // The lookup reads the mediaAdapter field on each call, so after
                    // showCleanComplete swaps in a new adapter the same layout manager uses the
                    // new group positions.
                    return (mediaAdapter.isGroupPosition(i)) ? layoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(mediaAdapter);
            recyclerView.bindEmptyView(emptyView, mediaAdapter);
            recyclerView.setItemAnimator(new SilentChangeAnimator());
            // Groups are expanded before the full refresh so that every file is visible at first
            // display.
            mediaAdapter.expandAllGroups();

            mediaAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            filesAdapter = new JunkGroupAdapter2(junkGroups, junkItem.type);
            filesAdapter.listener = groupClickListener;
            recyclerView.setAdapter(filesAdapter);
            recyclerView.bindEmptyView(emptyView, filesAdapter);
            recyclerView.setItemAnimator(new SilentChangeAnimator());
            filesAdapter.expandAllGroups();

            filesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCleanComplete(List<JunkGroup> remainingJunkGroups) {
        log.detail("==> showCleanComplete");
        // Layout manager and item animator are kept from showJunkGroups, so that call must have
        // run first. Only the adapter is rebuilt from the remaining groups.
        if (mediaMode) {
            mediaAdapter = new JunkGroupAdapter(this, remainingJunkGroups, junkItem.type);
            mediaAdapter.listener = itemClickListener;
            recyclerView.setAdapter(mediaAdapter);
            recyclerView.bindEmptyView(emptyView, mediaAdapter);
            mediaAdapter.expandAllGroups();

            mediaAdapter.notifyDataSetChanged();
            // Recomputing the total after the rebuild lets the clean button reflect the new,
            // smaller selection.
            mediaAdapter.recalculateTotalSize();
        } else {
            filesAdapter = new JunkGroupAdapter2(remainingJunkGroups, junkItem.type);
            filesAdapter.listener = groupClickListener;
            recyclerView.setAdapter(filesAdapter);
            recyclerView.bindEmptyView(emptyView, filesAdapter);
            filesAdapter.expandAllGroups();
            filesAdapter.notifyDataSetChanged();
            filesAdapter.recalculateTotalSize();
        }
    }

    public static final class ConfirmCleanFilesDialog extends BaseDialogFragment<WhatsAppCleanerJunkMessageActivity> {

        /**
         * Count and size go into the fragment arguments, which Android restores when it recreates
         * the fragment, rather than into fields.
         */
        public static ConfirmCleanFilesDialog newInstance(int count, long size) {
            ConfirmCleanFilesDialog dialog = new ConfirmCleanFilesDialog();

            Bundle bundle = new Bundle();
            bundle.putInt("count", count);
            bundle.putLong("size", size);
            dialog.setArguments(bundle);

            return dialog;
        }

        @Override
        public Dialog createDialog() {
            Bundle bundle = getArguments();
            assert bundle != null;
            int count = bundle.getInt("count");
            long selectedSize = bundle.getLong("size");

            @SuppressLint("InflateParams")
            View customView = View.inflate(getContext(), R.layout.ds, null);
            TextView fileCountTextView = customView.findViewById(R.id.a1f);
            TextView filesSizeTextView = customView.findViewById(R.id.a27);
            TextView descriptionTextView = customView.findViewById(R.id.a13);

            fileCountTextView.setText(getString(R.string.hv, count));
            filesSizeTextView.setText(getString(R.string.i4, FileSizeUtils.formatFileSize(selectedSize)));
            descriptionTextView.setText(R.string.gc);

            // The custom view holds the count, size and description lines; the builder supplies
            // the title and buttons.
            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.km);

            builder.customView = customView;

            return builder.setPositiveButton(R.string.d4, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The host can be null if the dialog outlives its activity, in which case the
                    // click does nothing.
                    WhatsAppCleanerJunkMessageActivity activity = (WhatsAppCleanerJunkMessageActivity) getHostActivity();
                    if (activity != null) {

                        if (activity.mediaMode) {
                            // The groups list is passed through a raw List cast together with the
                            // same item set used for the count shown in the dialog. The analytics
                            // value records which mode was cleaned.
                            activity.presenterHolder.getPresenter().cleanJunk((List) activity.mediaAdapter.expandableList.groups, activity.mediaAdapter.getAllJunkItems());

                            AnalyticsManager.getInstance().sendEvent(
                                    "confirm_clean_whatsapp_messages",
                                    AnalyticsManager.ParamsBuilder.valueParams("imageOrVideo"));
                        } else {
                            activity.presenterHolder.getPresenter().cleanJunk((List) activity.filesAdapter.expandableList.groups, activity.filesAdapter.getSelectedItems());

                            AnalyticsManager.getInstance().sendEvent(
                                    "confirm_clean_whatsapp_messages",
                                    AnalyticsManager.ParamsBuilder.valueParams("files"));
                        }
                    }
                }
            }).setNeutralButton(R.string.cg, null).create();
        }
    }

    /**
     * No action is taken when an ad closes on resume.
     */
    @Override
    public void onAdClosedOnResume() {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
