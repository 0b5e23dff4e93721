/*
 * Sectioned list of lockable entries drawn under section titles, after a header built from a
 * HeaderItem. Each section is handled as an AppSection of packages or, failing that, as a
 * SystemLockSection of system items. Binding picks the row content by section type: app rows take
 * label and icon from the PackageItem, and system rows take the item's name and an icon resource
 * id. Both kinds show a selected or unselected check image based on selectedApps or
 * selectedSysItems. The HeaderSectionedAdapter base maps positions to section and item indices,
 * and this class inflates and fills the three holder types.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.adapter.HeaderSectionedAdapter;

import java.util.Set;

public class LockItemsAdapter extends HeaderSectionedAdapter implements Filterable {
  private static final ThinkLog LOG = ThinkLog.getLogger(LockItemsAdapter.class);
  private Activity activity;
  private Set<PackageItem> selectedApps;
  private Set<SystemLockItem> selectedSysItems;
  private LockItemsAdapter.LockListener listener;
  /**
   * When true, hides every row's underline and turns on click handling in LockAppHolder.
   */
  private boolean hideDividers;
  private Filter filter;

  public LockItemsAdapter() {
  }

  @Override
  public final int getChildCount(Object section) {
    CountableSection res = (CountableSection) section;
    return res.getCount();
  }

  @Override
  public final void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int group, int child) {
    LockAppHolder holder = (LockAppHolder) viewHolder;
    CountableSection section = (CountableSection) getItem(group);
    // Any section that is not an AppSection is cast to SystemLockSection.
    if (section instanceof AppSection) {
      PackageItem pi = ((AppSection) section).apps.get(child);
      holder.name.setText(pi.getLabel(this.activity));
      ((AppRequestManager) Glide.with(this.activity))
          .loadObject(pi)
          .into(holder.icon);
      if (this.selectedApps.contains(pi)) {
        // Selected rows get drawable hj tinted with R.color.br, and unselected rows get j4 with a
        // fixed color int. Both branches set image and tint, so a recycled row never keeps an old
        // state.
        holder.checkBox.setImageResource(R.drawable.hj);
        holder.checkBox.setColorFilter(ContextCompat.getColor(this.activity, R.color.br));
      } else {
        holder.checkBox.setImageResource(R.drawable.j4);
        holder.checkBox.setColorFilter(-2565928);
      }
    } else {
      // System rows load their icon by treating the item's index field as a drawable resource id.
      SystemLockItem pi = ((SystemLockSection) section).items.get(child);
      holder.name.setText(pi.name);
      ((AppRequestManager) Glide.with(this.activity))
          .loadResourceId(pi.index)
          .into(holder.icon);
      if (this.selectedSysItems.contains(pi)) {
        holder.checkBox.setImageResource(R.drawable.hj);
        holder.checkBox.setColorFilter(ContextCompat.getColor(this.activity, R.color.br));
      } else {
        holder.checkBox.setImageResource(R.drawable.j4);
        holder.checkBox.setColorFilter(-2565928);
      }
    }

    if (this.hideDividers) {
      holder.underline.setVisibility(View.GONE);
    } else {
      holder.underline.setVisibility(View.VISIBLE);
    }

    // Only the last child of each section hides its divider; in a section of 4 rows, that is child
    // 3.
    if (child == section.getCount() - 1) {
      holder.divider.setVisibility(View.GONE);
    } else {
      holder.divider.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public final void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int group) {
    LockHeaderHolder holder = (LockHeaderHolder) viewHolder;
    CountableSection section = (CountableSection) this.getItem(group);
    // Only the first section drops its top spacer.
    if (group == 0) {
      holder.topSpacer.setVisibility(View.GONE);
    } else {
      holder.topSpacer.setVisibility(View.VISIBLE);
    }

    holder.title.setText(section.title);
  }

  @Override
  public final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, Object header) {
    LockFooterHolder holder = (LockFooterHolder) viewHolder;
    // The header object must be a HeaderItem; its description becomes the button text.
    HeaderItem headerItem = (HeaderItem) header;
    holder.icon.setImageResource(headerItem.iconRes);
    holder.title.setText(headerItem.title);
    holder.actionButton.setText(headerItem.description);
    // R.layout.jl is shared with other lists, which have no action: its button starts hidden.
    holder.actionButton.setVisibility(View.VISIBLE);
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  @Override
  public final RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f9, parent, false);
    return new LockAppHolder(view);
  }

  @Override
  public final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_, parent, false);
    return new LockHeaderHolder(view);
  }

  @Override
  public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jl, parent, false);
    // The header uses the same R.layout.jl layout that AppChoiceAdapter uses for its header row.
    return new LockFooterHolder(view);
  }

  final class LockAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView name;
    ImageView checkBox;
    View underline;
    View divider;

    LockAppHolder(View itemView) {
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
      if (LockItemsAdapter.this.hideDividers) {
        // Removes the header rows before the base converts the position into section and item
        // indices.
        ItemPosition position = getItemPosition(this.getAdapterPosition() - getHeaderCount());
        CountableSection section = (CountableSection) getItem(position.sectionIndex);
        if (section instanceof AppSection) {
          AppSection appLockItemsSection = (AppSection) section;
          // An out-of-range item index is logged and reported to Crashlytics as a non-fatal
          // exception, and the click is ignored.
          if (position.itemIndex < 0 || appLockItemsSection.apps.size() <= position.itemIndex) {
            String errorMessage = "IllegalArgument, appLockItemsSection.apps size: " + appLockItemsSection.apps.size() + " ,position.child: " + position.itemIndex;
            LockItemsAdapter.LOG.debug(errorMessage);
            Crashlytics.logException(new IllegalArgumentException(errorMessage));
            return;
          }
          PackageItem pi = appLockItemsSection.apps.get(position.itemIndex);
          // LockListener declares no callbacks, so the selection state is only read.
          if (LockItemsAdapter.this.listener != null) {
            LockItemsAdapter.this.selectedApps.contains(pi);
          }
        } else {
          SystemLockItem pi = ((SystemLockSection) section).items.get(position.itemIndex);
          if (LockItemsAdapter.this.listener != null) {
            LockItemsAdapter.this.selectedSysItems.contains(pi);
          }
        }
      }

    }
  }

  final class LockHeaderHolder extends RecyclerView.ViewHolder {
    TextView title;
    View topSpacer;

    LockHeaderHolder(View itemView) {
      super(itemView);
      this.topSpacer = itemView.findViewById(R.id.a3v);
      this.title = itemView.findViewById(R.id.a21);
    }
  }

  final class LockFooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView title;
    Button actionButton;

    LockFooterHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.k9);
      this.title = itemView.findViewById(R.id.a21);
      this.actionButton = itemView.findViewById(R.id.by);
      this.actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
  }

  public interface LockListener {
  }
}
