/*
 * Shows the recycle bin's photos as expandable groups in a three-column grid, and lets the user
 * restore or permanently delete the checked ones. The adapter's selectedPhotos set is the shared
 * state. The selection listener enables the two buttons from it, and the restore button and the
 * delete confirmation dialog pass it to the presenter. The presenter answers through
 * showPhotoGroups, which replaces the adapter. During a restore or delete it calls the item,
 * progress and finished callbacks, which show, update and dismiss a progress dialog found by its
 * tag.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoGroupAdapter;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.alsato.boost.similarphoto.ui.view.RecycleBinContract;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogBuilder;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.SilentChangeAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

@ProvidedBy(PhotoRecycleBinPresenter.class)
public class PhotoRecycleBinActivity extends BaseActivity<RecycleBinContract.RecycleBinPresenter> implements RecycleBinContract.RecycleBinView {
    /**
     * Tags under which the two progress dialogs are shown, so later updates and dismissals can
     * find them in the fragment manager; a separate tag per operation keeps a delete dialog and a
     * restore dialog apart.
     */
    private static final String PROGRESS_DIALOG_TAG_DELETE = "delete_photos_progress_dialog";
    private static final String PROGRESS_DIALOG_TAG_RESTORE = "restore_photos_progress_dialog";

    private ThinkRecyclerView photoRecyclerView;
    private View emptyView;

    /**
     * Null until the first showPhotoGroups call and replaced on every later call. It has package
     * visibility so the confirmation dialog can read its selection.
     */
    SimilarPhotoGroupAdapter adapter;
    private Button deleteButton;
    private Button restoreButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c5);
        TitleBar titleBar = this.findViewById(R.id.w7);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.a4e)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        photoRecyclerView = findViewById(R.id.x8);
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setItemAnimator(new SilentChangeAnimator());
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Group header rows span the whole row of three columns and each photo takes one column,
        // so a group of 5 photos shows as a header and then rows of 3 and 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isGroupViewType(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        photoRecyclerView.setLayoutManager(layoutManager);

        emptyView = findViewById(R.id.r2);

        deleteButton = findViewById(R.id.cd);
        restoreButton = findViewById(R.id.d1);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection opens no dialog; with a selection, the delete itself only
                // happens when the dialog is confirmed.
                if (!CollectionUtils.isEmpty(adapter.selectedPhotos)) {
                    ConfirmDeletePhotosDialogFragment.newInstance().showWithTag(PhotoRecycleBinActivity.this, "ConfirmDeletePhotosPermanentlyDialogFragment");
                }
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<RecycledPhoto> selectedPhotos = adapter.selectedPhotos;

                // Restore has no confirmation step. The selected set is passed as is, and its size
                // is bucketed by getCountRange for the analytics event.
                presenterHolder.getPresenter().restorePhotos(selectedPhotos);

                AnalyticsManager.getInstance().sendEvent("restore_similar_photos",
                        AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(selectedPhotos.size())));
            }
        });

        // No adapter exists yet at this point, so both buttons start disabled.
        updateButtonsState();

        presenterHolder.getPresenter().load();
    }

    /**
     * Delete and restore are always enabled or disabled together. For example, checking one photo
     * enables both, and unchecking it again disables both.
     */
    private void updateButtonsState() {
        if (adapter == null) {
            deleteButton.setEnabled(false);
            restoreButton.setEnabled(false);
        } else {
            boolean hasSelectedPhotos = !CollectionUtils.isEmpty(adapter.selectedPhotos);
            deleteButton.setEnabled(hasSelectedPhotos);
            restoreButton.setEnabled(hasSelectedPhotos);
        }
    }

    /**
     * Attached to each new adapter in showPhotoGroups. It keeps the buttons in step with the
     * selection and opens the preview for a tapped photo, passing its uuid under the key the
     * preview activity reads.
     */
    private final SimilarPhotoGroupAdapter.SelectionListener adapterListener = new SimilarPhotoGroupAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            updateButtonsState();
        }

        @Override
        public void onPhotoClick(RecycledPhoto photo) {
            Intent intent = new Intent(PhotoRecycleBinActivity.this, RecycledPhotoPreviewActivity.class);
            intent.putExtra("recycled_photo_uuid", photo.uuid);
            startActivity(intent);
        }
    };

    @Override
    public void showPhotoGroups(List<RecycledPhotoGroup> groups) {
        adapter = new SimilarPhotoGroupAdapter(groups);
        // The listener is set before the adapter goes into the view, so selection changes from the
        // new adapter reach the buttons.
        adapter.listener = adapterListener;
        photoRecyclerView.setAdapter(adapter);

        // 展开所有组
        List<? extends ExpandableGroup> groupList = adapter.expandableList.groups;
        if (groupList != null) {
            // Expands every group, last to first, so all photos are visible without the user
            // opening each group. Null groups skip this step.
            for (int i = groupList.size() - 1; i >= 0; i--) {
                adapter.expandGroup(groupList.get(i));
            }
        }

        if (CollectionUtils.isEmpty(groups)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        updateButtonsState();

        // 关闭可能残留的进度对话框
        dismissDialogFragment(PROGRESS_DIALOG_TAG_DELETE);
        dismissDialogFragment(PROGRESS_DIALOG_TAG_RESTORE);
    }

    @Override
    public void onDeleteItem(String resultListenerKey, int totalCount) {
        // Shows a progress dialog whose maximum is totalCount, under the delete tag;
        // resultListenerKey is passed through to the dialog unchanged.
        new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.fy)
                .setMax(totalCount)
                .build(resultListenerKey)
                .showSafely(getSupportFragmentManager(), PROGRESS_DIALOG_TAG_DELETE);
    }

    @Override
    public void onDeleteProgress(int current) {
        // The dialog is looked up by tag on each update; if it is not attached, findFragmentByTag
        // returns null and the update is dropped.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG_DELETE);
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(current);
        }
    }

    @Override
    public void onDeleteFinished() {
        dismissDialogFragment(PROGRESS_DIALOG_TAG_DELETE);
    }

    @Override
    public void onRestoreItem(String resultListenerKey, int totalCount) {
        // Same pattern as the delete dialog, but under the restore tag so the two never collide.
        new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.w0)
                .setMax(totalCount)
                .build(resultListenerKey)
                .showSafely(getSupportFragmentManager(), PROGRESS_DIALOG_TAG_RESTORE);
    }

    @Override
    public void onRestoreProgress(int current) {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG_RESTORE);
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(current);
        }
    }

    @Override
    public void onRestoreFinished() {
        dismissDialogFragment(PROGRESS_DIALOG_TAG_RESTORE);
    }

    @Override
    public Context getContext() {
        return PhotoRecycleBinActivity.this;
    }

    /**
     * Confirmation dialog for permanent deletion. It keeps no state of its own and reads
     * everything from its host activity.
     */
    public static final class ConfirmDeletePhotosDialogFragment extends BaseDialogFragment<PhotoRecycleBinActivity> {
        public static ConfirmDeletePhotosDialogFragment newInstance() {
            return new ConfirmDeletePhotosDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            DialogBuilder builder = new DialogBuilder(getContext())
                    .setTitle(R.string.kn);
            builder.message = Html.fromHtml(getString(R.string.jb));

            return builder.setNeutralButton(R.string.cg, null)
                    .setPositiveButton(R.string.fs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read when the user confirms, from the host's
                            // current adapter, rather than captured when the dialog opened.
                            PhotoRecycleBinActivity activity = (PhotoRecycleBinActivity) getActivity();
                            Set<RecycledPhoto> selectedPhotos = activity.adapter.selectedPhotos;

                            activity.presenterHolder.getPresenter().deletePhotos(selectedPhotos);

                            AnalyticsManager.getInstance().sendEvent("delete_similar_photos_in_recycle_bin",
                                    AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(selectedPhotos.size())));
                        }
                    })
                    .create();
        }
    }
}
