/*
 * Shows an AppUsageSummary in a vertical RecyclerView backed by AppDiaryHoursAdapter. The paired
 * presenter pushes each loaded summary through showUsage, which swaps the adapter's data and
 * redraws the list.
 */
package com.alsato.boost.appdiary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.appdiary.model.AppUsageSummary;
import com.alsato.boost.appdiary.ui.adapter.AppDiaryHoursAdapter;
import com.alsato.boost.appdiary.ui.contract.AppUsageContract;
import com.alsato.boost.appdiary.ui.presenter.YearlyAppUsagePresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.mvp.MvpFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

@ProvidedBy(value = YearlyAppUsagePresenter.class)
public final class YearlyAppUsageFragment extends MvpFragment<AppUsageContract.Presenter> implements AppUsageContract.UsageView {
    private AppDiaryHoursAdapter adapter;

    // Inflates the usage list view
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eo, container, false);

        ThinkRecyclerView rvAppDiary = (ThinkRecyclerView) view.findViewById(R.id.rr);
        // Adapter changes do not resize the RecyclerView itself, so it can skip a full relayout
        // when rows change.
        rvAppDiary.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvAppDiary.setLayoutManager(linearLayoutManager);
        adapter = new AppDiaryHoursAdapter(getActivity());
        rvAppDiary.setAdapter(adapter);
        return view;
    }

    @Override
    public final void showUsage(AppUsageSummary summary) {
        // Assumes onCreateView has already run, because adapter is only created there;
        // notifyDataSetChanged rebinds every row since the whole summary is replaced at once.
        adapter.summary = summary;
        adapter.notifyDataSetChanged();
    }
}
