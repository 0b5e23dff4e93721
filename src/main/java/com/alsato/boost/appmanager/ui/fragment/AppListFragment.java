/*
 * Shows one tab of the app manager: the host's apps sorted by name, app size or cache size, picked
 * by the list type given to newInstance. onCreateView builds the adapter with the host
 * AppManagerView's SelectionListener, then reloadData copies the host's app list, sorts it and
 * hands it to the adapter, applying searchQuery if set. While attached, the fragment listens on
 * EventBus: a per-app size change rebinds only that row, and a cache-state change re-sorts the
 * cache-size tab or rebinds the others. getTodayStartMillis and updateEmptyView mirror the host's
 * select-all and empty state into the hint, the empty view and the adapter flags.
 */
package com.alsato.boost.appmanager.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.model.AppCacheInfo;
import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.view.AppManagerView;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppListFragment extends Fragment {
    private static final ThinkLog LOG4 = ThinkLog.getLogger(AppListFragment.class);

    public static final int LIST_TYPE_NAME = 0;
    public static final int LIST_TYPE_CACHE_SIZE = 1;
    public static final int LIST_TYPE_APP_SIZE = 2;

    /**
     * Read from the arguments in onCreateView; stays LIST_TYPE_NAME (0) without arguments.
     */
    public int listType = 0;
    /**
     * When non-empty, showSortedList runs the adapter's filter with it after each reload.
     */
    public String searchQuery = null;

    private View emptyView;
    private View hintView;
    private VerticalRecyclerViewFastScroller fastScroller;

    /**
     * Last list fetched by reloadData; null until then, which keeps a cache-state change from
     * re-sorting.
     */
    private List<AppItem> appList;
    /**
     * Created only when the host activity is an AppManagerView; otherwise it stays null.
     */
    public AppListAdapter adapter;

    /**
     * Opens the app info dialog only when the host is an AppManagerActivity; other hosts ignore
     * the click.
     */
    private final AppListAdapter.OnItemClickListener itemClickListener =
            new AppListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(AppItem appItem) {
            LOG4.detail("==> onItemClicked, packageName: " + appItem.packageName);

            FragmentActivity activity = getActivity();
            if(activity != null) {
                if(activity instanceof AppManagerActivity) {
                    AppManagerActivity aca = (AppManagerActivity) activity;
                    AppManagerActivity.AppInfoDialogFragment.newInstance(appItem).showWithTag(aca, "AppInfoDialog");
                }
            }
        }
    };

    /**
     * Called by the adapter on a selection change; forwards to the host's showLoading when the
     * host is an AppManagerView.
     */
    private final SelectableAdapter.SelectionListener selectModifiedListener =
            new SelectableAdapter.SelectionListener() {
                @Override
                public void onSelectModified(SelectableAdapter adapter) {
                    FragmentActivity activity = getActivity();
                    if(activity != null) {
                        if(activity instanceof AppManagerView) {
                            AppManagerView view = (AppManagerView) activity;
                            view.showLoading();
                        }
                    }
                }
            };

    public static AppListFragment newInstance(int list_type) {
        AppListFragment f = new AppListFragment();

        Bundle args = new Bundle();
        // The "apps_list_type" key must match the one onCreateView reads.
        args.putInt("apps_list_type", list_type);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("apps_list_type");
        }

        View view = inflater.inflate(R.layout.es, container, false);


        // List, adapter and fast scroller are wired only for an AppManagerView host; the adapter
        // starts in selection mode and with loading set, so its isEmpty reports false until data
        // arrives.
        if (getActivity() instanceof AppManagerView) {
            ThinkRecyclerView recyclerView =  view.findViewById(R.id.rs);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            TextView emptyTextView = view.findViewById(R.id.z7);
            emptyTextView.setText(R.string.a0y);

            AppListAdapter.SelectionListener selectionListener = ((AppManagerView)getActivity()).getSortOption();
            adapter = new AppListAdapter(getActivity(), selectionListener);
            adapter.enterSelectionMode();
            adapter.selectionListener = selectModifiedListener;
            adapter.itemClickListener = itemClickListener;
            adapter.loading = true;
            recyclerView.bindEmptyView(emptyTextView, adapter);
            recyclerView.setAdapter(adapter);

            fastScroller = view.findViewById(R.id.gn);
            // Without a fast scroller in the layout the method returns here, before the empty
            // view, hint and grant button below are set up.
            if(fastScroller == null) {
                return view;
            }

            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setTimeout(1000);
            recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        }

        emptyView = view.findViewById(R.id.nc);
        emptyView.setVisibility(View.VISIBLE);
        hintView = view.findViewById(R.id.a3p);
        hintView.setVisibility(View.GONE);
        // Tracks the pressed look by hand and turns ACTION_UP into performClick; DOWN, UP and
        // CANCEL are consumed by returning true, other actions return false.
        hintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL: {
                        hintView.setPressed(false);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        hintView.setPressed(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        hintView.setPressed(false);
                        hintView.performClick();
                        break;
                    }
                    default: {
                        return false;
                    }
                }

                return true;
            }
        });
        Button grantButton = (Button) view.findViewById(R.id.c1);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if(activity instanceof AppManagerActivity) {
                    AppManagerActivity aca = (AppManagerActivity) activity;
                    // Usage permission is requested only on API 23 (M) and later, with
                    // needPermissionGuide set on the activity before the request.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        aca.needPermissionGuide = true;
                        PermissionHelper.requestUsagePermission(aca);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resyncs the hint and cache-size display with the host's select-all state each time the
        // fragment resumes.
        getTodayStartMillis();
    }

    public final void getTodayStartMillis() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppManagerView) {
            boolean hasSelectAll = ((AppManagerView) activity).isAllSelected();
            // The hint appears only on the cache-size tab, and only while the host reports
            // everything selected.
            if(listType == LIST_TYPE_CACHE_SIZE) {
                if(hasSelectAll) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }

            // With everything selected, showSize goes false and each rebind clears the cache-size
            // text; otherwise sizes show again.
            if(!hasSelectAll) {
                adapter.showSize = true;
            } else {
                adapter.showSize = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Balanced by the unregister in onDetach, so the subscribers below run only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppStorageSizeCache.AppSizeChangedEvent event) {
        LOG4.detail("AppStorageSizeCache AppSize Changed ");

        // packageToPosition only holds rows bound since the last setItems; an unknown package
        // gives -1 and no refresh.
        Integer position = adapter.packageToPosition.get(event.packageName);
        int pos;
        if (position != null) {
            pos = position;
        } else {
            pos = -1;
        }
        if(pos >= 0) {
            // The "app_size" payload makes the adapter redraw only that row's cache-size text.
            adapter.notifyItemChanged(pos, "app_size");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppStorageSizeCache.CacheStateChangedEvent event) {
        LOG4.detail("AppStorageSizeCache CacheState Changed :" + AppStorageSizeCache.getInstance().state);
        // Cache sizes affect order only on the cache-size tab, so only that tab sorts again. Other
        // tabs just rebind, as does the cache-size tab until reloadData has loaded appList.
        if(listType == LIST_TYPE_CACHE_SIZE && appList != null){
            showSortedList(new ArrayList<>(appList));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDetach() {
        EventBus.getDefault().unregister(this);

        if (adapter != null) {
            // Passing null empties the adapter's item lists and position maps as the fragment
            // leaves its host.
            adapter.setItems(null);
        }

        super.onDetach();
    }

    public final void updateEmptyView() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppManagerView) {
            AppManagerView view = (AppManagerView) activity;
            // An empty host shows the empty view and keeps adapter.loading true, so the adapter's
            // own isEmpty stays false; otherwise both are cleared.
            if(view.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                adapter.loading = true;
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.loading = false;
            }
        }
    }

    public final void reloadData() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppManagerView) {
            AppManagerView view = (AppManagerView) activity;
            appList = view.getAppItems();
            // Sorting a copy leaves the host's list in its own order.
            showSortedList(new ArrayList<>(appList));
        }
    }

    private void showSortedList(List<AppItem> sortedList) {

        // Any other listType value keeps the host's order.
        if(listType == LIST_TYPE_NAME) {
            Collections.sort(sortedList, nameComparator);
        } else if (listType == LIST_TYPE_APP_SIZE) {
            Collections.sort(sortedList, sizeComparator);
        } else if (listType == LIST_TYPE_CACHE_SIZE) {
            Collections.sort(sortedList, cacheSizeComparator);
        }

        emptyView.setVisibility(View.GONE);
        // setItems also resets the adapter's position maps, since every position may now hold
        // another app.
        adapter.setItems(sortedList);
        if(!TextUtils.isEmpty(searchQuery)) {
            // Filtering finishes asynchronously: the notify and item count below still see the
            // full sorted list, and publishResults later narrows displayItems and notifies again.
            adapter.getFilter().filter(searchQuery);
        }

        adapter.loading = false;
        adapter.notifyDataSetChanged();
        // The fast scroller is used only for 50 or more rows; 49 apps leave it off.
        fastScroller.setInUse(adapter.getItemCount() >= 50);
    }

    private Comparator<AppItem> nameComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            // Plain String.compareTo on searchName, so the order is ascending and case-sensitive.
            return app1.searchName.compareTo(app2.searchName);
        }
    };

    private Comparator<AppItem> sizeComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            // Largest size first, ties by searchName: with sizes 10 and 20, compare(10-app,
            // 20-app) returns 1, so the 20 app comes first.
            if(app1.size == app2.size) {
                return app1.searchName.compareTo(app2.searchName);
            } else if (app2.size > app1.size) {
                return 1;
            }

            return -1;
        }

    };

    private Comparator<AppItem> cacheSizeComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            // Same descending order on cache size, where getCacheTime gives -1 for any app without
            // a known size; before the cache state is Updated every app gets -1, so the tab falls
            // back to searchName order, and afterwards apps with a size of 0 or more come before
            // those without.
            long cacheTime1 = getCacheTime(app1.packageName);
            long cacheTime2 = getCacheTime(app2.packageName);
            if (cacheTime1 == cacheTime2) {
                return app1.searchName.compareTo(app2.searchName);
            } else if (cacheTime2 > cacheTime1) {
                return 1;
            }

            return -1;
        }

        private long getCacheTime(String packageName){
            AppStorageSizeCache cache = AppStorageSizeCache.getInstance();

            if(cache.state == AppStorageSizeCache.CacheState.Updated){
                AppCacheInfo info = cache.getCacheInfo(packageName);
                if(info == null){
                    return -1;
                }
                else{
                    return info.cacheSize;
                }
            }

            return -1;
        }
    };
}
