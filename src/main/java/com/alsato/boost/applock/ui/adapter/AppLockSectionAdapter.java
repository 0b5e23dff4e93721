/*
 * Lists apps grouped into titled sections with a check box per app, lets the list be filtered by
 * app label, and reports taps to a SelectionListener. The caller assigns sections as the full data
 * set. The Filter builds a narrowed copy and hands it to the HeaderSectionedAdapter base through
 * setItems, and the base then calls the group and child binds by section and item index. Selection
 * lives in selectedApps: selectApp and deselectApp change it and redraw, binding reads it to tick
 * each box, and a tap only passes the current state to the listener. A section handled as a
 * LockedAppListAdapter fires onAppClicked; any other section is cast to OtherAppSection and fires
 * onOtherAppClicked.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.adapter.HeaderSectionedAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppLockSectionAdapter extends HeaderSectionedAdapter implements Filterable {
  private static final ThinkLog LOG = ThinkLog.getLogger(SysLockAdapter.class);
  /**
   * Full unfiltered data; the filter always reads from here, so each query narrows the whole list
   * rather than the previous result.
   */
  public List<CountableSection> sections;
  private final Filter filter = new Filter() {
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
      Filter.FilterResults filterResults = new Filter.FilterResults();
      // Null or empty sections give a null, zero-count result, which publishResults turns into an
      // empty list.
      if (sections != null && !sections.isEmpty()) {
        // An empty query returns the original list object itself, restoring every section.
        if (TextUtils.isEmpty(constraint)) {
          filterResults.values = sections;
          filterResults.count = sections.size();
        } else {
          // Builds fresh section objects holding only the matching apps, leaving the original
          // sections unchanged.
          List resultSets = new ArrayList();
          for (CountableSection section : sections) {
            if (section instanceof LockedAppListAdapter) {
              LockedAppListAdapter appSection = (LockedAppListAdapter) section;
              List<PackageItem> apps = appSection.apps;
              List<PackageItem> newApps = new ArrayList<>();
              for (PackageItem pkg : apps) {
                String title = pkg.getLabel(activity2);
                if (title != null) {
                  // Case-insensitive substring match on the label: the query "ma" keeps "Maps" and
                  // "Gmail" but drops "Clock". Apps whose label is null never match.
                  if (title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    newApps.add(pkg);
                  }
                }
              }
              // A section with no matches is dropped entirely, so its title disappears too.
              if (!newApps.isEmpty()) {
                LockedAppListAdapter newSet = new LockedAppListAdapter();
                newSet.title = section.title;
                newSet.apps = newApps;
                resultSets.add(newSet);
              }
            } else {
              OtherAppSection appSection = (OtherAppSection) section;
              List<PackageItem> apps = appSection.apps;
              List<PackageItem> newApps = new ArrayList<>();
              for (PackageItem pkg : apps) {
                String title = pkg.getLabel(activity2);
                if (title != null) {
                  if (title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    newApps.add(pkg);
                  }
                }
              }
              if (!newApps.isEmpty()) {
                OtherAppSection newSet = new OtherAppSection();
                newSet.title = section.title;
                newSet.apps = newApps;
                resultSets.add(newSet);
              }
            }
          }
          filterResults.values = resultSets;
          // The count is the number of surviving sections, not apps; zero means nothing matched.
          filterResults.count = resultSets.size();
        }
      } else {
        filterResults.values = null;
        filterResults.count = 0;
      }
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
      // With a count of zero the values are ignored and an empty list is shown.
      List<CountableSection> filteredList = results.count > 0 ? (List<CountableSection>) results.values : new ArrayList<CountableSection>();
      setItems(filteredList);
      notifyDataSetChanged();
    }
  };
  private Activity activity2;
  /**
   * A HashSet of PackageItem instances, so contains relies on PackageItem's equals and hashCode.
   */
  public Set<PackageItem> selectedApps;
  public SelectionListener listener2;

  @Override
  public final int getChildCount(Object section) {
    CountableSection res = (CountableSection) section;
    return res.getCount();
  }

  @Override
  public final void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int group, int child) {
    AppViewHolder holder = (AppViewHolder) viewHolder;
    CountableSection section = (CountableSection) getItem(group);
    if (section instanceof LockedAppListAdapter) {
      PackageItem packageItem = ((LockedAppListAdapter) section).apps.get(child);
      bindAppItem(holder, packageItem);
    } else {
      PackageItem packageItem = ((OtherAppSection) section).apps.get(child);
      bindAppItem(holder, packageItem);
    }

    // Hides the divider under the last app of each section. For example, in a section of 3 apps,
    // child 2 has no divider.
    if (child == section.getCount() - 1) {
      holder.divider.setVisibility(View.GONE);
    } else {
      holder.divider.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int group) {
    SectionHeaderHolder holder = (SectionHeaderHolder) viewHolder;
    CountableSection section = (CountableSection) getItem(group);
    // Only the first section drops its top spacer.
    if (group == 0) {
      holder.topSpacer.setVisibility(View.GONE);
    } else {
      holder.topSpacer.setVisibility(View.VISIBLE);
    }
    holder.title.setText(section.title);
  }

  @Override
  public final void bindHeaderViewHolder(RecyclerView.ViewHolder holder, Object header) {}

  public AppLockSectionAdapter(Activity activity) {
    activity2 = activity;
    selectedApps = new HashSet<>();
  }

  public void selectApp(PackageItem app) {
    selectedApps.add(app);
    // Redraws every row, since the adapter does not track which position shows this app.
    notifyDataSetChanged();
  }

  public void deselectApp(PackageItem app) {
    selectedApps.remove(app);
    notifyDataSetChanged();
  }

  private void bindAppItem(AppViewHolder holder, PackageItem app) {
    holder.name.setText(app.getLabel(activity2));
    ((AppRequestManager) Glide.with(activity2))
        .loadObject(app)
        .into(holder.icon);
    // Both branches set the box because a recycled holder keeps the previous row's checked state.
    if (selectedApps.contains(app)) {
      holder.checkBox.setChecked(true);
    } else {
      holder.checkBox.setChecked(false);
    }
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  @Override
  public final RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f6, parent, false);
    return new AppViewHolder(view);
  }

  @Override
  public final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_, parent, false);
    return new SectionHeaderHolder(view);
  }

  @Override
  public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jl, parent, false);
    return new SpacerHolder(view);
  }

  final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView name;
    CheckBox checkBox;
    View underline;
    View divider;

    AppViewHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.k9);
      this.name = itemView.findViewById(R.id.a08);
      this.checkBox = itemView.findViewById(R.id.le);
      this.divider = itemView.findViewById(R.id.a3g);
      this.underline = itemView.findViewById(R.id.a47);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Subtracts the header rows before the base converts the position into a section index and
      // an item index.
      ItemPosition position = getItemPosition(getAdapterPosition() - getHeaderCount());
      CountableSection section = (CountableSection) getItem(position.sectionIndex);
      LOG.detail("==> onItemClicked: " + section.title + " " + section.getCount());
      if (section instanceof LockedAppListAdapter) {
        LockedAppListAdapter appLockItemsSection = (LockedAppListAdapter) section;
        // An out-of-range item index is logged and reported to Crashlytics as a non-fatal
        // exception, and the click is ignored.
        if (position.itemIndex < 0 || appLockItemsSection.apps.size() <= position.itemIndex) {
          String errorMessage = "IllegalArgument, appLockItemsSection.apps size: " + appLockItemsSection.apps.size() + " ,position.child: " + position.itemIndex;
          LOG.debug(errorMessage);
          Crashlytics.logException(new IllegalArgumentException(errorMessage));
          return;
        }
        PackageItem app = appLockItemsSection.apps.get(position.itemIndex);

          SelectionListener listener = listener2;
          if (listener != null) {
            // Passes whether the app is currently selected; the tap itself does not change
            // selectedApps.
            listener.onAppClicked(app, selectedApps.contains(app));
          }

      } else {
        OtherAppSection otherItemsSection = (OtherAppSection) section;
        if (position.itemIndex < 0 || otherItemsSection.apps.size() <= position.itemIndex) {
          String errorMessage = "IllegalArgument, otherItemsSection.apps size: " + otherItemsSection.apps.size() + " ,position.child: " + position.itemIndex;
          LOG.debug(errorMessage);
          Crashlytics.logException(new IllegalArgumentException(errorMessage));
          return;
        }
        PackageItem app = otherItemsSection.apps.get(position.itemIndex);

          SelectionListener listener = listener2;
          if (listener != null) {
            listener.onOtherAppClicked(app, selectedApps.contains(app));
          }

      }
    }
  }

  final class SectionHeaderHolder extends RecyclerView.ViewHolder {
    TextView title;
    View topSpacer;

    SectionHeaderHolder(View itemView) {
      super(itemView);
      this.topSpacer = itemView.findViewById(R.id.a3v);
      this.title = itemView.findViewById(R.id.a21);
    }
  }

  final class SpacerHolder extends RecyclerView.ViewHolder {
    SpacerHolder(View itemView) {
      super(itemView);
    }
  }

  public interface SelectionListener {
    public void onAppClicked(PackageItem app, boolean selected);

    public void onOtherAppClicked(PackageItem app, boolean selected);
  }
}
