/*
 * Lists system lock items in a single-column list through SysLockAdapter, whose selectedItems
 * collection marks which items are locked. The presenter named by @ProvidedBy fills the list with
 * showApps and updates single items with addApp and removeApp. Taps are routed back to the
 * presenter, which is asked to unlock a selected item or lock an unselected one; the tap handler
 * itself never changes selectedItems, so the selection moves only through these view calls. The
 * view can also show the security-question dialog from AppLockAppListFragment or tell the host
 * activity to skip its next lock.
 */
package com.alsato.boost.applock.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.adapter.SysLockAdapter;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.adapter.SystemLockSection;
import com.alsato.boost.applock.ui.contract.AppLockSystemListContract;
import com.alsato.boost.applock.ui.presenter.AppLockSystemListPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.mvp.MvpFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.Set;

@ProvidedBy(AppLockSystemListPresenter.class)
public final class AppLockSystemListFragment extends MvpFragment<AppLockSystemListContract.AppLockSystemListPresenter2>
        implements AppLockSystemListContract.AppLockSystemListView {

    private ProgressBar progressBar;

    private SysLockAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.er, container, false);

        final ThinkRecyclerView appListRecyclerView = view.findViewById(R.id.rr);
        appListRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        appListRecyclerView.setLayoutManager(layoutManager);

        adapter = new SysLockAdapter(getActivity());
        adapter.listener = itemClickListener;
        appListRecyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.es);
        progressBar.setIndeterminate(true);

        return view;
    }

    @Override
    public void showApps(SystemLockSection section, Set<SystemLockItem> lockedItems) {
        // Replaces section and locked items together: clearing first drops items that are no
        // longer locked, and a null set leaves nothing selected.
        progressBar.setVisibility(View.GONE);

        adapter.section = section;
        adapter.selectedItems.clear();
        if (lockedItems != null) {
            adapter.selectedItems.addAll(lockedItems);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void addApp(SystemLockItem item) {
        // No row position is worked out for the item, so the whole list is redrawn.
        adapter.selectedItems.add(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeApp(SystemLockItem item) {
        // Same as addApp: the item leaves selectedItems and every row is redrawn.
        adapter.selectedItems.remove(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSecurityQuestionDialog() {
        AppLockAppListFragment.SecurityQuestionDialogFragment.newInstance()
                .showSafely(getActivity(), "SetSecurityQuestionOrEmailDialogFragment");
    }

    @Override
    public void showMainScreen() {
        // Does nothing once the fragment is detached; otherwise asks the host AppLockMainActivity
        // to skip its next lock.
        AppLockMainActivity mainActivity = (AppLockMainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.skipNextLock();
    }

    private final SysLockAdapter.SysLockListener itemClickListener = new SysLockAdapter.SysLockListener() {
        @Override
        public void onSysItemClicked(SystemLockItem item, boolean isItemSelected) {
            // A selected (locked) item is sent to unlockApp, an unselected one to lockApp.
            if (isItemSelected) {
                presenterHolder.getPresenter().unlockApp(item);
            } else {
                presenterHolder.getPresenter().lockApp(item);
            }
        }
    };
}
