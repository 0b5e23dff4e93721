/*
 * Lists bookmarks and lets the user open, add, edit or remove them. onStart asks the presenter to
 * refresh, and the presenter answers through showBookmarks, which swaps the adapter's list. When
 * lock mode is ready, the list and add button stay hidden behind a lock view until a fingerprint
 * listener reports success; onStop then clears the lock manager. Add, edit and remove all go
 * through EditBookmarkDialog, which calls back into this activity's presenter and then dismisses
 * itself.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.business.LockModeManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.model.WebUrl;
import com.alsato.boost.securebrowser.ui.adapter.BrowserHistoryAdapter;
import com.alsato.boost.securebrowser.ui.contract.BookmarkContract;
import com.alsato.boost.securebrowser.ui.presenter.WebBrowserBookmarkPresenter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.fingerprint.FingerprintListener;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * The annotation names the presenter class that presenterHolder supplies; onStart and the dialog
 * both reach it through presenterHolder.
 */
@ProvidedBy(WebBrowserBookmarkPresenter.class)
public class WebBrowserBookmarkActivity extends BaseActivity<BookmarkContract.Presenter> implements BookmarkContract.View2 {
    private static final ThinkLog LOG = ThinkLog.getLogger(WebBrowserBookmarkActivity.class);

    /**
     * Adapter whose items list and listener are assigned directly as fields instead of through
     * setters.
     */
    private BrowserHistoryAdapter bookmarkAdapter;
    private LinearLayout lockView;
    private ThinkRecyclerView bookmarkRecyclerView;
    /**
     * Hidden and shown by both the scroll listener and the lock flow, so its visibility depends on
     * whichever acted last.
     */
    FloatingActionButton addBookmarkButton;
    /**
     * Set in onStart when lock mode engages, so onStop knows to clear the lock manager; no shown
     * code sets it back to false.
     */
    private boolean authRequired = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a4h)
            .setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).apply();
        lockView = findViewById(R.id.n6);
        addBookmarkButton = findViewById(R.id.gk);
        addBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 and empty strings put the dialog into add mode, since the dialog
                // tests bookmarkId < 0.
                EditBookmarkDialog.newInstance(-1, "", "")
                    .showWithTag(WebBrowserBookmarkActivity.this, "EditBookmarkDialogFragment");
            }
        });

        bookmarkAdapter = new BrowserHistoryAdapter(this);
        // The item listener is attached before the adapter is given to the RecyclerView, so the
        // first bound rows already have it.
        bookmarkAdapter.listener = bookmarkItemListener;

        bookmarkRecyclerView = findViewById(R.id.rv);
        bookmarkRecyclerView.setHasFixedSize(true);
        bookmarkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bookmarkRecyclerView.setAdapter(bookmarkAdapter);
        bookmarkRecyclerView.bindEmptyView(findViewById(R.id.fk), bookmarkAdapter);
        bookmarkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only the sign of dy matters; a dy of 0, as RecyclerView reports after layout
                // changes, leaves the button as it is.
                if (dy > 0)
                {
                    // Scroll Down
                    if (addBookmarkButton.isShown())
                    {
                        addBookmarkButton.hide();
                    }
                }
                else if (dy < 0)
                {
                    // Scroll Up
                    if (!addBookmarkButton.isShown())
                    {
                        addBookmarkButton.show();
                    }
                }
            }
        });
        VerticalRecyclerViewFastScroller verticalRecyclerViewFastScroller = findViewById(R.id.gn);
        // The fast scroller is optional in the layout; when present, its own scroll listener is
        // added alongside the one above so the thumb follows the list.
        if (verticalRecyclerViewFastScroller != null)
        {
            verticalRecyclerViewFastScroller.setRecyclerView(bookmarkRecyclerView);
            verticalRecyclerViewFastScroller.setTimeout(1000L);
            bookmarkRecyclerView.addOnScrollListener(verticalRecyclerViewFastScroller.getOnScrollListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the lock is engaged again each time the screen comes back to
        // the foreground, hiding the list and add button until onSuccess restores them.
        if (LockModeManager.getInstance(this).isReady()) {
            authRequired = true;
            lockView.setVisibility(View.VISIBLE);
            addBookmarkButton.hide();
            bookmarkRecyclerView.setVisibility(View.GONE);
            // A new listener is registered on each start; onStop's clear() call is its
            // counterpart.
            LockModeManager.getInstance(this).addListener(new FingerprintListener() {
                @Override
                public void onSuccess() {
                    LOG.detail("==> onAuthSuccess");
                    lockView.setVisibility(View.GONE);
                    bookmarkRecyclerView.setVisibility(View.VISIBLE);
                    addBookmarkButton.show();
                }

                @Override
                public void onFailure() {
                    LOG.detail("==> onAuthFailed");
                    Animation shake = AnimationUtils.loadAnimation(WebBrowserBookmarkActivity.this, R.anim.ag);
                    lockView.startAnimation(shake);
                }

                @Override
                public void onError(int errorId) {
                    LOG.detail("==> onError, errorId: " + errorId);
                    // Only errorId 1 shows a toast; other error ids are just logged.
                    if (errorId == 1) {
                        Toast.makeText(WebBrowserBookmarkActivity.this, getString(R.string.a5i), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The refresh runs whether or not the lock is engaged, so the list can be filled while it
        // is still hidden behind the lock view.
        presenterHolder.getPresenter().onRefresh();
    }

    @Override
    public void onStop() {
        // clear() is only called when onStart engaged the lock, which keeps the two calls paired.
        if (authRequired) {
            LockModeManager.getInstance(this).clear();
        }
        super.onStop();
    }

    private final BrowserHistoryAdapter.OnItemActionListener bookmarkItemListener = new BrowserHistoryAdapter.OnItemActionListener()
    {

        @Override
        public void onItemClick(WebUrl item)
        {
            Intent intent = new Intent(WebBrowserBookmarkActivity.this, WebBrowserActivity.class);
            intent.putExtra("url", item.url);
            startActivity(intent);
            // Finishing here means Back from the browser does not return to the bookmark list.
            finish();
        }

        @Override
        public void onDeleteClick(WebUrl item)
        {
            // The delete action does not remove anything itself; it opens the dialog in edit mode,
            // where removal happens only through the dialog's negative button.
            EditBookmarkDialog.newInstance(item.id, item.title, item.url)
            .showWithTag(WebBrowserBookmarkActivity.this, "EditBookmarkDialogFragment");
        }
    };

    @Override
    public void showBookmarks(List<WebUrl> urls)
    {
        // Identity comparison only: when the presenter passes the same list instance, it is kept
        // and the adapter is still notified, so in-place changes to that list show up.
        if (bookmarkAdapter.items != urls)
        {
            bookmarkAdapter.items = urls;
        }
        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Serves both add and edit modes, chosen by the sign of bookmarkId: a negative id means add,
     * any other value means edit or remove that bookmark.
     */
    public static final class EditBookmarkDialog extends BaseDialogFragment<WebBrowserBookmarkActivity>
    {

        private long bookmarkId;

        /**
         * Values go into the arguments Bundle rather than fields, so they survive the fragment
         * being recreated; onCreateDialog reads them back.
         */
        public static EditBookmarkDialog newInstance(long bookmarkId, String bookmarkTitle, String bookmarkUrl)
        {
            EditBookmarkDialog fragment = new EditBookmarkDialog();
            Bundle args = new Bundle();
            args.putLong("bookmark_id", bookmarkId);
            args.putString("edit_bookmark_title", bookmarkTitle);
            args.putString("edit_bookmark_url", bookmarkUrl);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart()
        {
            // The AlertDialog's buttons exist only once the dialog has been shown, which happens
            // in super.onStart, so the colouring must come after that call.
            super.onStart();
            Context context = getContext();
            if (context == null)
            {
                // Without an attached context there is no colour to resolve, so the buttons keep
                // their default colour.
                return;
            }

            // The negative button color marks the mode: add (id < 0) or edit/remove. This reads
            // the bookmarkId field, which is set in onCreateDialog().
            if(bookmarkId < 0){
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.jl));
            } else {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.jp));
            }

        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle arguments = getArguments();
            assert arguments != null;
            View view = View.inflate(getContext(), R.layout.dw, null);

            // bookmarkId is read from the arguments each time the dialog is built, so a recreated
            // fragment keeps its mode; the add-mode id from the activity is -1.
            bookmarkId  = arguments.getLong("bookmark_id");
            String bookmarkTitle = arguments.getString("edit_bookmark_title");
            String bookmarkUrl = arguments.getString("edit_bookmark_url");

            final EditText titleEditText = view.findViewById(R.id.a21);
            titleEditText.setText(bookmarkTitle);

            final EditText urlEditText = view.findViewById(R.id.a2c);
            urlEditText.setText(bookmarkUrl);

            // Example: newInstance(-1, "", "") takes this branch with empty fields, while
            // newInstance(item.id, item.title, item.url) with a non-negative id takes the edit
            // branch below.
            if(bookmarkId < 0) {
                DialogBuilder builder = new DialogBuilder(getContext());
                builder.customView = view;
                return builder
                    .setTitle(R.string.a2y)
                    .setPositiveButton(R.string.a6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String bookmarkTitle = titleEditText.getText().toString();
                            String bookmarkUrl = urlEditText.getText().toString();
                            // When either field is empty, no presenter call is made and
                            // dismissInHost is not called from here.
                            if (!TextUtils.isEmpty(bookmarkTitle) && !TextUtils.isEmpty(bookmarkUrl)) {
                                WebBrowserBookmarkActivity activity = (WebBrowserBookmarkActivity) getActivity();
                                // The host is cast to this activity type to reach its
                                // presenterHolder; the presenter is expected to refresh the list
                                // through showBookmarks.
                                activity.presenterHolder.getPresenter().addBookmark(bookmarkTitle, bookmarkUrl);

                                dismissInHost(getActivity());
                            }
                        }
                    }).setNegativeButton(R.string.cg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissInHost(getActivity());
                    }
                })
                    .create();
            } else {

                DialogBuilder builder = new DialogBuilder(getContext());
                builder.customView = view;
                return builder
                        .setTitle(R.string.a3t)
                        .setPositiveButton(R.string.tx, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String bookmarkTitle = titleEditText.getText().toString();
                                String bookmarkUrl = urlEditText.getText().toString();
                                if (!TextUtils.isEmpty(bookmarkTitle) && !TextUtils.isEmpty(bookmarkUrl)) {
                                    WebBrowserBookmarkActivity activity = (WebBrowserBookmarkActivity) getActivity();
                                    // The same bookmarkId from the arguments identifies the row to
                                    // update, with both fields replaced by the edited text.
                                    activity.presenterHolder.getPresenter().updateBookmark(bookmarkId, bookmarkTitle, bookmarkUrl);

                                    dismissInHost(getActivity());
                                }
                            }
                        }).setNegativeButton(R.string.fs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebBrowserBookmarkActivity activity = (WebBrowserBookmarkActivity) getActivity();
                        // In edit mode the negative button removes the bookmark straight away,
                        // with no second confirmation.
                        activity.presenterHolder.getPresenter().removeBookmark(bookmarkId);

                        dismissInHost(getActivity());

                    }
                })
                        .create();
            }
        }
    }

    /**
     * Satisfies the view contract by returning the activity itself as the presenter's context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
