package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.applock.c.LockedAppInfo;
import com.alsato.boost.applock.ui.adapter.AppInfoAdapter;
import com.alsato.boost.applock.ui.contract.LockTypeContract;
import com.alsato.boost.applock.ui.presenter.BreakInAlertsAfterUnlockPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Shown after an unlock when intruder photos were taken since the last look. Lists the new
 * break-in alerts; an item opens its detail, the footer the whole list. Leaving marks them seen.
 */
@ProvidedBy(BreakInAlertsAfterUnlockPresenter.class)
public class BreakInAlertsAfterUnlockActivity extends AppLockBaseActivity<LockTypeContract.LockTypePresenter>
        implements LockTypeContract.LockTypeView {

    private AppInfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_break_in_alerts_after_unlock);

        ((TitleBar) findViewById(R.id.w7)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a3a)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        adapter = new AppInfoAdapter(this);
        adapter.listener = new AppInfoAdapter.AppInfoAdapterListener() {
            @Override
            public void onItemClick(LockedAppInfo item) {
                Intent intent = new Intent(BreakInAlertsAfterUnlockActivity.this, BreakInAlertDetailActivity.class);
                intent.putExtra("time", item.updatedTime);
                intent.putExtra("photo_path", item.question);
                intent.putExtra("package_name", item.hint);
                startActivity(intent);
            }

            @Override
            public void onFooterClick() {
                startActivity(new Intent(BreakInAlertsAfterUnlockActivity.this, BreakInAlertListActivity.class));
                finish();
            }
        };
        ThinkRecyclerView recyclerView = findViewById(R.id.rr);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Context getHostContext() {
        return this;
    }

    @Override
    public void showLockType(AppInfoAdapter.AppInfoAdapterData data) {
        adapter.data = data;
        adapter.notifyDataSetChanged();
    }
}
