/*
 * Shows the current clipboard text and the saved clip history, and lets the user reload, edit,
 * remove or delete clips and clear the history, all through the presenter obtained from
 * presenterHolder. The presenter pushes data back through showClipContents, which stores the
 * latest clip in currentClip and fills the adapter. The edit dialog later reads currentClip when
 * saving. Clearing the history goes from the confirm dialog to deleteAllClipContents; showMessage
 * then opens a progress dialog that onAllClipContentsDeleted turns into a result, so showMessage
 * must run before that callback. An interstitial is loaded on create and shown on finish and after
 * clearing.
 */
package com.alsato.boost.clipboardmanager.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentGroup;
import com.alsato.boost.clipboardmanager.settings.ClipboardSettings;
import com.alsato.boost.clipboardmanager.ui.adapter.ClipContentAdapter;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardContract;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.ActionPopup;
import com.welvelix.common.ui.ResultStatus;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.dialog.DelegatingRunnable;
import com.welvelix.common.ui.dialog.ResultRunnable;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound to ClipboardManagerPresenter through ProvidedBy, which drives the ClipboardView callbacks
 * below.
 */
@ProvidedBy(ClipboardManagerPresenter.class)
public class ClipboardManagerActivity extends BaseActivity<ClipboardContract.ClipboardPresenter> implements
        ClipboardContract.ClipboardView {

    /**
     * Shows either the current clip text or the placeholder R.string.a0z; the secondaryButton
     * handler compares its text against that placeholder.
     */
    TextView contentText;
    private Button primaryButton;
    private Button secondaryButton;
    private ThinkRecyclerView historyList;
    private ClipContentAdapter adapter;
    private View emptyView;

    /**
     * The latest clip from the last showClipContents call, or null when that group had no name;
     * EditClipContentDialogFragment passes it to editClipContent.
     */
    ClipContent currentClip;
    LinearLayout tipLayout;
    /**
     * Set only by showMessage and read by onAllClipContentsDeleted.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window, and so the clipboard text, out of screenshots and off
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.b7);

        List<TitleBar.TitleButton> titleItems = new ArrayList<>();

        TitleBar.TitleButton configureItem = new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.io), new TitleBar.ButtonText(R.string.x1),
                new TitleBar.TitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleItem_, int actionId) {
                        Intent intent = new Intent(ClipboardManagerActivity.this, ClipboardManagerSettingsActivity.class);
                        startActivity(intent);
                    }
                }
        );
        titleItems.add(configureItem);

        TitleBar.TitleButton deleteItem = new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(), new TitleBar.ButtonText(R.string.d9),
                new TitleBar.TitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo titleItem_, int actionId) {
                        // When the manager setting is off, this button does nothing; the
                        // confirmation opens only while it is on.
                        if (ClipboardSettings.isClipboardManagerEnabled(ClipboardManagerActivity.this)) {
                            ConfirmDeleteDialogFragment.newInstance().showWithTag(ClipboardManagerActivity.this,
                                    "ConfirmDeleteClipboardHistoryDialogFragment");
                        }
                    }
                }
        );
        titleItems.add(deleteItem);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        TitleBar.TitleMode mode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(mode, R.string.a3g)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitleButtons(titleItems)
                .setMaxVisibleButtonCount(mode, 2)
                .setMode(mode)
                .apply();

        contentText = findViewById(R.id.yo);
        // Lets long clip text scroll inside contentText instead of being cut off.
        contentText.setMovementMethod(new ScrollingMovementMethod());

        primaryButton = findViewById(R.id.c8);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reloaded data comes back through showClipContents.
                presenterHolder.getPresenter().reloadClipContents();
            }
        });

        historyList = findViewById(R.id.s4);
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipContentAdapter(this);
        // itemListener is a field initialised at construction, so it is already non-null when the
        // adapter receives it here.
        adapter.listener = itemListener;
        historyList.setAdapter(adapter);
        emptyView = findViewById(R.id.a3k);

        secondaryButton = findViewById(R.id.cg);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentText.getText().toString();
                String currentClipText = null;
                // When contentText shows the placeholder (compared ignoring case), null is passed
                // so the edit field starts empty instead of holding the placeholder text.
                if (!getString(R.string.a0z).equalsIgnoreCase(content)) {
                    currentClipText = content;
                }
                ClipboardManagerActivity.EditClipContentDialogFragment.newInstance(currentClipText)
                        .showWithTag(ClipboardManagerActivity.this, "EditCurrentClipContentDialogFragment");
            }
        });

        tipLayout = findViewById(R.id.n4);
        Button turnOnBtn = findViewById(R.id.ch);
        turnOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the setting, starts ClipboardMonitor and hides the tip at once; otherwise
                // onStart would hide it only on the next start.
                ClipboardSettings.setClipboardManagerEnabled(ClipboardManagerActivity.this, true);
                ClipboardMonitor.getInstance(ClipboardManagerActivity.this).startMonitoring();
                tipLayout.setVisibility(View.GONE);
            }
        });

        // Loads the interstitial for the placement that finish and onAllClipContentsDeleted later
        // show.
        AdManager.getInstance().loadInterstitialAd(this, "I_ClipBoardMain");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so coming back from the settings screen updates whether the tip
        // is visible.
        boolean clipboardManagerEnabled = ClipboardSettings.isClipboardManagerEnabled(this);
        if (!clipboardManagerEnabled) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, including the back button in the title bar, before the activity
        // closes.
        AdManager.getInstance().showInterstitialAd(this, "I_ClipBoardMain");

        super.finish();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Drops the adapter's reference to the history list that showClipContents handed to
            // it.
            adapter.contents = null;
        }
        super.onDestroy();
    }

    private final ClipContentAdapter.ClipItemListener itemListener = new ClipContentAdapter.ClipItemListener() {
        @Override
        public void onDeleteClick(final ClipContent clip, View anchor) {
            // Popup item ids: 1 calls removeClipContent, and any other id (here 2) calls
            // deleteClipContent for the same clip.
            List<ActionPopup.ActionItem> items = new ArrayList<>(2);
            items.add(new ActionPopup.ActionItem(1, getString(R.string.fe)));
            items.add(new ActionPopup.ActionItem(2, getString(R.string.fs)));

            ActionPopup actionPopup = new ActionPopup(ClipboardManagerActivity.this, anchor);
            actionPopup.usePopupMenu = true;
            actionPopup.items = items;
            actionPopup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
                @Override
                public void onItemSelected(ActionPopup.ActionItem item) {
                    if (item.id == 1) {
                        presenterHolder.getPresenter().removeClipContent(clip);
                    } else {
                        presenterHolder.getPresenter().deleteClipContent(clip);
                    }
                }
            };
            actionPopup.show();
        }

        @Override
        public void onItemClick(ClipContent clip) {
            // Opens the detail screen, passing the clip as an intent extra.
            ClipboardManagerContentActivity.start(ClipboardManagerActivity.this, clip);
        }
    };

    @Override
    public void showClipContents(ClipContentGroup clipContentGroup) {
        // A null or empty group name means there is no current clip: the placeholder is shown and
        // the primary button is disabled; secondaryButton keeps its previous state in this branch.
        if (TextUtils.isEmpty(clipContentGroup.name)) {
            currentClip = null;
            contentText.setText(getString(R.string.a0z));
            contentText.setTextColor(ContextCompat.getColor(this, R.color.jl));
            primaryButton.setEnabled(false);
        } else {
            currentClip = clipContentGroup.latest;
            contentText.setText(clipContentGroup.name);
            contentText.setTextColor(ContextCompat.getColor(this, R.color.hu));
            primaryButton.setEnabled(true);
            secondaryButton.setEnabled(true);
        }

        // Called on every delivery of contents, including an empty group.
        presenterHolder.getPresenter().markAllViewed();

        // The adapter keeps the group's list itself, and notifyDataSetChanged redraws every row.
        this.adapter.contents = clipContentGroup.contents;
        this.adapter.notifyDataSetChanged();

        // With no history items, the list is hidden and emptyView is shown in its place.
        if (clipContentGroup.contents.size() <= 0) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Kept in progressDialog so that onAllClipContentsDeleted can later switch this same
        // dialog to its result.
        progressDialog = new ProgressDialogFragment.Builder(this)
                .setMessageRes(R.string.da)
                .build(message);
        progressDialog.showWithTag(ClipboardManagerActivity.this, "dialog_clear_all_clip_record");
    }

    @Override
    public void onAllClipContentsDeleted() {
        // Precondition: showMessage must already have set progressDialog.
        ProgressDialogFragment dialog = this.progressDialog;
        String resultMessage = getString(R.string.j6);
        ResultStatus status = ResultStatus.SUCCESS;
        dialog.listenerKeyProvider = null;
        Runnable showResult = new ResultRunnable(dialog, resultMessage, status);
        // Keep the progress visible for its minimum duration before showing the result
        if (dialog.parameter.minDisplayDuration > 0L) {
            // Example: with minDisplayDuration 1500 ms and elapsed 400 ms, the result is posted
            // after 1100 ms. If elapsed is 0 or at least 1500, it runs at once.
            long elapsed = SystemClock.elapsedRealtime() - dialog.startTime;
            if (elapsed > 0L && elapsed < dialog.parameter.minDisplayDuration) {
                new Handler().postDelayed(new DelegatingRunnable(dialog, showResult),
                        dialog.parameter.minDisplayDuration - elapsed);
            } else {
                showResult.run();
            }
        } else {
            showResult.run();
        }
        // Shown whether the result was delayed or not.
        AdManager.getInstance().showInterstitialAd(this, "I_ClipBoardMain");
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Dialog with an editable field prefilled from the current_clip_content argument. Saving hands
     * the typed text and the host's currentClip to editClipContent, and both buttons close the
     * dialog through dismissInHost.
     */
    public static final class EditClipContentDialogFragment extends BaseDialogFragment<ClipboardManagerActivity> {
        public static EditClipContentDialogFragment newInstance(String currentClipContent) {
            Bundle bundle = new Bundle();
            // May be null when the placeholder was showing, in which case the field starts empty.
            bundle.putString("current_clip_content", currentClipContent);
            EditClipContentDialogFragment fragment = new EditClipContentDialogFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // newInstance always sets the arguments, so this holds for fragments created through
            // it. The assert is checked only when assertions are enabled.
            assert args != null;

            String currentClipContent = args.getString("current_clip_content");

            View customView = View.inflate(getContext(), R.layout.dx, null);
            EditText editText = customView.findViewById(R.id.fr);
            editText.setText(currentClipContent);

            DialogBuilder builder = new DialogBuilder(getContext());
            builder.customView = customView;

            return builder
                    .setTitle(R.string.le)
                    .setNegativeButton(R.string.cg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissInHost(getActivity());
                        }
                    })
                    .setPositiveButton(R.string.ao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast requires a ClipboardManagerActivity host. currentClip is
                            // null when no current clip was shown.
                            ClipboardManagerActivity activity = (ClipboardManagerActivity) getActivity();
                            String text = editText.getText().toString();
                            activity.presenterHolder.getPresenter().editClipContent(activity.currentClip, text);
                            dismissInHost(getActivity());
                        }
                    })
                    .create();
        }
    }

    /**
     * Asks for confirmation before clearing the whole history; only the positive button calls
     * deleteAllClipContents.
     */
    public static final class ConfirmDeleteDialogFragment extends BaseDialogFragment<ClipboardManagerActivity> {
        public static ConfirmDeleteDialogFragment newInstance() {
            return new ConfirmDeleteDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.kn);
            // Html.fromHtml renders the markup in the string resource as styled text.
            builder.message = Html.fromHtml(getString(R.string.ja));

            return builder
                    .setNegativeButton(R.string.cg, null)
                    .setPositiveButton(R.string.fs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ClipboardManagerActivity) getActivity()).presenterHolder.getPresenter().deleteAllClipContents();
                        }
                    })
                    .create();
        }
    }
}
