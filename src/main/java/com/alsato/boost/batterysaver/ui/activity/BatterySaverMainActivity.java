/*
 * Shows apps in a three-column selectable grid so the user can pick apps to hibernate, with a
 * selected/total counter and an action button. onCreate wires the adapter in selection mode,
 * starts the battery saver session, dismisses the reminder notification and asks the presenter to
 * scan. The presenter answers through onScanComplete and showSelectedApps. Each selection change
 * refreshes the counter and the button. Pressing the button passes the selected set to the
 * hibernation screen, logs the count and closes this page.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.model.PackageName;
import com.alsato.boost.batterysaver.ui.adapter.BatterySaverAdapter;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.alsato.boost.batterysaver.ui.presenter.BatterySaverMainPresenter;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.main.reminder.RemindManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists apps so the user can select which ones to hibernate.
 */
@ProvidedBy(value = BatterySaverMainPresenter.class)
public class BatterySaverMainActivity extends BaseActivity<BatterySaverMainContract.MainPresenterActions>
        implements View.OnClickListener, BatterySaverMainContract.BatterySaverMainView {
    private static final ThinkLog log = ThinkLog.getLogger(BatterySaverMainActivity.class);
    private BatterySaverAdapter adapter;
    private Button cleanButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView selectedCountText;
    private TextView totalCountText;

    /**
     * Item taps only forward the position to the adapter's notifyItemSelectionChanged; the tapped
     * item itself is not used.
     */
    private final BatterySaverAdapter.ItemClickListener itemClickListener =
            (adapter1, position, item) -> onItemClicked(adapter1, position, item);

    private static void onItemClicked(BatterySaverAdapter adapter, int position, PackageName item) {
        adapter.notifyItemSelectionChanged(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);

        selectedCountText = findViewById(R.id.zk);
        totalCountText = findViewById(R.id.xq);
        recyclerView = findViewById(R.id.rr);
        progressBar = findViewById(R.id.es);
        cleanButton = findViewById(R.id.cl);

        cleanButton.setOnClickListener(this);

        adapter = new BatterySaverAdapter(this);
        // The adapter starts with no items, so the grid stays empty until showSelectedApps
        // supplies the list.
        adapter.enterSelectionMode();
        adapter.selectionListener = selectionListener;
        adapter.listener = itemClickListener;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // An empty list leaves the title bar with no extra buttons beside the back button.
        List configButtonList = new ArrayList<>();
        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().configTitle(TitleBar.TitleMode.View, R.string.a39).
                configLeftButton(this::onBackClicked)
                .configConfigButtons(configButtonList)
                .apply();

        BatterySaverSession.getInstance().start();
        // dismiss notification
        RemindManager.getInstance(this).dismissNotification(3);

        presenterHolder.getPresenter().startScan();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private final SelectableAdapter.SelectionListener selectionListener = new SelectableAdapter.SelectionListener() {

        @Override
        public void onSelectModified(SelectableAdapter selectAdapter) {
            // Reads the count from the adapter's set rather than the argument. Zero disables the
            // button and shows its default label; any other count is formatted into the label, so
            // 2 gives the R.string.c0 text filled with 2.
            int selectedCount = adapter.selectedItems.size();
            BatterySaverMainActivity.this.selectedCountText.setText(String.valueOf(selectedCount));
            if (selectedCount > 0) {
                cleanButton.setText(getString(R.string.c0, selectedCount));
                cleanButton.setEnabled(true);
            } else {
                cleanButton.setText(R.string.bz);
                cleanButton.setEnabled(false);
            }
        }
    };

    @Override
    public final void onScanComplete() {
        // Shows the progress bar and hides the grid; showSelectedApps reverses both.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public final void showSelectedApps(List<PackageName> filteredPackageNames, Set<PackageName> selectedPackageNames) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.VISIBLE);
        // The list is swapped and redrawn with an empty selection before the presenter's selection
        // is applied, so no check marks from an earlier list survive. The counters are then set
        // from the result: 12 apps with 5 preselected show 5 and /12, and a null list shows /0.
        adapter.items = filteredPackageNames;
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
        adapter.replaceSelection(selectedPackageNames);
        totalCountText.setText(filteredPackageNames != null ? "/" + filteredPackageNames.size() : "/0");
        selectedCountText.setText(String.valueOf(adapter.selectedItems.size()));
    }

    @Override
    public void onClick(View v) {
        // Hands the adapter's live selected set to the hibernation screen; its size passes through
        // bucketCount before being sent as the event's count parameter.
        if (v.getId() == R.id.cl) {
            // jump to hibernate app activity
            HibernateAppActivity.startForBatterySaver(this, adapter.selectedItems);
            // report battery saver cleaned count
            AnalyticsManager.getInstance().sendEvent(
                    "do_battery_saver",
                    AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.bucketCount(adapter.selectedItems.size()))
            );
            finish();
        }
    }

    @Override
    public final Context getViewContext() {
        return BatterySaverMainActivity.this;
    }
}
