/*
 * Shows locked apps in a four-column grid backed by AppChoiceAdapter, with an optional header row
 * at position 0 and a floating button that opens AddAppLockActivity. The presenter named by
 * @ProvidedBy pushes data in through showLockedApps and showLockItem, which write adapter fields
 * directly and then issue the matching notify calls. Header button taps go back to the presenter
 * through selectLockItem, while app taps open an action dialog on the host AppLockMainActivity.
 * The button hides while scrolling down and reappears when scrolling up. The nested dialog
 * fragment offers to open SecurityQuestionActivity and is reused by AppLockSystemListFragment.
 */
package com.alsato.boost.applock.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.activity.AddAppLockActivity;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.SecurityQuestionActivity;
import com.alsato.boost.applock.ui.adapter.AppChoiceAdapter;
import com.alsato.boost.applock.ui.adapter.HeaderItem;
import com.alsato.boost.applock.ui.contract.AppLockMainContract;
import com.alsato.boost.applock.ui.presenter.AppLockAppListPresenter;
import com.alsato.boost.prime.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.mvp.MvpFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

@ProvidedBy(AppLockAppListPresenter.class)
public class AppLockAppListFragment extends MvpFragment<AppLockMainContract.AppLockMainPresenter>
        implements AppLockMainContract.AppLockMainView {

    private static final ThinkLog LOG = ThinkLog.getLogger(AppLockAppListFragment.class);

    /**
     * Created in onCreateView before setAdapter, so the span lookup, which reads it on each layout
     * pass, finds it set.
     */
    AppChoiceAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Kept as a field so the scroll listener can hide and show it.
     */
    FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.eq, container, false);

        final ThinkRecyclerView appListRecyclerView = view.findViewById(R.id.rr);
        appListRecyclerView.setHasFixedSize(true);

        // Four-column grid: a type-1 cell returns span 1, so four fit per row, and any other row
        // returns getSpanCount(), which is 4.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 takes a single cell, every other type spans the whole row
                boolean isSingleCell = adapter.getItemViewType(position) == 1;
                if (isSingleCell) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });

        appListRecyclerView.setLayoutManager(layoutManager);

        adapter = new AppChoiceAdapter(getActivity());
        adapter.setHasStableIds(true);
        // itemClickListener is initialized at construction, so it is already non-null when
        // onCreateView runs.
        adapter.listener = itemClickListener;

        View emptyView = view.findViewById(R.id.a3k);
        appListRecyclerView.bindEmptyView(emptyView, adapter);

        appListRecyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.es);
        progressBar.setIndeterminate(true);

        fab = view.findViewById(R.id.gk);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddAppLockActivity.class);
                startActivity(intent);
            }
        });

        appListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the sign of dy matters: dy of 12 hides the button, -5 shows it, 0 changes
                // nothing; the isShown checks skip calls that would not change its state.
                if (dy > 0) {
                    if (fab.isShown()) {
                        fab.hide();
                    }
                }
                if (dy < 0) {
                    if (!fab.isShown()) {
                        fab.show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void showLockedApps(List<PackageItem> lockedApps) {
        // Hides the spinner, replaces the whole list, flags the adapter as loaded and redraws
        // every row.
        progressBar.setVisibility(View.GONE);

        adapter.apps = lockedApps;
        adapter.loaded = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLockItem(HeaderItem selectedHeader) {
        // Keeps showHeader and the notify call in step so RecyclerView sees the right change at
        // position 0: a first header inserts a row, a replacement header changes the existing row,
        // and null removes the row only if one was shown, then clears the flag.
        if (selectedHeader != null) {
            adapter.header = selectedHeader;
            if (!adapter.showHeader) {
                adapter.showHeader = true;
                adapter.notifyItemInserted(0);
                return;
            }
            adapter.notifyItemChanged(0);
            return;
        }
        adapter.header = null;
        if (adapter.showHeader) {
            adapter.notifyItemRemoved(0);
        }
        adapter.showHeader = false;
    }

    @Override
    public void showLockEnabled(boolean shouldShow) {
        // Only logs the value; nothing on screen changes.
        LOG.detail("==> showLockEnabled " + shouldShow);
    }

    private final AppChoiceAdapter.HeaderListener itemClickListener = new AppChoiceAdapter.HeaderListener() {

        @Override
        public void onAppItemClicked(PackageItem packageItem) {
            // Ignores taps once the fragment is detached; the cast below requires the host to be
            // AppLockMainActivity, or a ClassCastException is thrown.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            AppLockMainActivity mainActivity = (AppLockMainActivity) activity;
            AppLockMainActivity.AppActionDialog.newInstance(packageItem.packageName).showSafely(mainActivity, "AppMenuDialogFragment");
        }

        @Override
        public void onHeaderButtonClicked(HeaderItem selectedItem) {
            // Header button taps are passed straight to the presenter.
            presenterHolder.getPresenter().selectLockItem(selectedItem);
        }
    };

    /**
     * Untitled confirmation dialog: the negative button has no listener, the positive one starts
     * SecurityQuestionActivity.
     */
    public static final class SecurityQuestionDialogFragment extends BaseDialogFragment {

        public static SecurityQuestionDialogFragment newInstance() {
            return new SecurityQuestionDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getContext());
            builder.titleVisibility = View.GONE;
            builder.messageResId = R.string.iu;
            return builder.setNegativeButton(R.string.cg, null)
                    .setPositiveButton(R.string.wz, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), SecurityQuestionActivity.class);
                            startActivity(intent);
                        }
                    }).create();
        }
    }
}
