/*
 * Lets the user pick apps to lock from a three-column grid before setting a lock pattern. The
 * presenter delivers the app list and the preselected set through showSelectedApps, which hides
 * the spinner and enables the confirm button. Taps toggle an app's selection, and each reported
 * selection change rewrites the button label with the selected count. Confirm hands the selected
 * set to InitLockPatternActivity and finishes this screen; finishSelection disables the button.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.ui.adapter.LockedAppSelectAdapter;
import com.alsato.boost.applock.ui.contract.AppLockSelectionContract;
import com.alsato.boost.applock.ui.presenter.InitAppLockPresenter;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

/**
 * Init app lock activity.
 */
@ProvidedBy(InitAppLockPresenter.class)
public class InitAppLockActivity extends BaseActivity<AppLockSelectionContract.AppLockSelectionPresenter>
        implements AppLockSelectionContract.AppLockSelectionView {
    private static final ThinkLog logger = ThinkLog.getLogger(InitAppLockActivity.class);

    LockedAppSelectAdapter appAdapter;

    private ProgressBar progressBar;
    private Button confirmButton;

    private final LockedAppSelectAdapter.OnItemClickListener itemClickListener = new LockedAppSelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(LockedAppSelectAdapter adapter, int position) {
            // Hands the selection toggle for that position to the adapter.
            adapter.notifyItemSelectionChanged(position);
        }
    };

    private final SelectableAdapter.SelectionListener selectModifiedListener = new SelectableAdapter.SelectionListener() {
        @Override
        public void onSelectModified(SelectableAdapter adapter) {
            // Reads the count from appAdapter rather than the callback argument; for example,
            // three selected apps format the label with 3.
            confirmButton.setText(getString(R.string.bw, appAdapter.selectedItems.size()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs);

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a36)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        ThinkRecyclerView appsRecyclerView = findViewById(R.id.rr);
        appsRecyclerView.setHasFixedSize(true);
        // Three columns per row.
        GridLayoutManager llm = new GridLayoutManager(this, 3);
        appsRecyclerView.setLayoutManager(llm);

        appAdapter = new LockedAppSelectAdapter(this);
        // Selection mode and both listeners are set before the adapter is attached to the list.
        appAdapter.selectionMode = true;
        appAdapter.listener = itemClickListener;
        appAdapter.selectionListener = selectModifiedListener;
        appsRecyclerView.setAdapter(appAdapter);

        progressBar = findViewById(R.id.es);
        progressBar.setIndeterminate(true);

        confirmButton = findViewById(R.id.ch);
        // The label shows a count of 0 until the presenter supplies the preselected set.
        confirmButton.setText(getString(R.string.bw, 0));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's selected set and finishes right after, so going back from
                // the pattern screen does not return here.
                InitLockPatternActivity.start(InitAppLockActivity.this, appAdapter.selectedItems);
                finish();
            }
        });
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    @Override
    public void showSelectedApps(List<PackageItem> modelList, Set<PackageItem> selectedItems) {
        progressBar.setVisibility(View.GONE);
        appAdapter.items = modelList;
        // Clearing first makes the selection exactly the given set, dropping any earlier picks.
        appAdapter.selectedItems.clear();
        appAdapter.setSelectedItems(selectedItems);
        appAdapter.notifyDataSetChanged();
        // Confirm is enabled once the list and selection are in place.
        confirmButton.setEnabled(true);
    }

    @Override
    public void finishSelection() {
        // A disabled button ignores taps, so the pattern screen cannot be started again from here.
        confirmButton.setEnabled(false);
    }
}
