/*
 * Flat list of the system lock items in one SystemLockSection. Each row shows a name, an icon and
 * a check image that reflects selectedItems, and a tap is reported to a SysLockListener together
 * with the item's current selection state. The caller assigns section, the contents of
 * selectedItems and listener; binding and clicks both index section.items by adapter position.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;

import java.util.HashSet;
import java.util.Set;

public class SysLockAdapter extends RecyclerView.Adapter {
  private static final ThinkLog LOG = ThinkLog.getLogger(SysLockAdapter.class);
  private Activity activity;
  public SystemLockSection section;
  public Set<SystemLockItem> selectedItems;
  public SysLockListener listener;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    SysLockHolder sysLockHolder = (SysLockHolder) viewHolder;
    SystemLockItem item = this.section.items.get(i);
    sysLockHolder.name.setText(item.name);
    ((AppRequestManager) Glide.with(this.activity))
        .loadResourceId(item.index)
        .into(sysLockHolder.icon);
    // Uses the same check images and tint as LockItemsAdapter. Both branches set image and tint,
    // so recycled rows are reset.
    if (this.selectedItems.contains(item)) {
      sysLockHolder.checkBox.setImageResource(R.drawable.hj);
      sysLockHolder.checkBox.setColorFilter(ContextCompat.getColor(this.activity, R.color.br));
    } else {
      sysLockHolder.checkBox.setImageResource(R.drawable.j4);
      sysLockHolder.checkBox.setColorFilter(-2565928);
    }

    // Hides the divider only under the last row; with 5 items, that is position 4.
    if (i == this.section.getCount() - 1) {
      sysLockHolder.divider.setVisibility(View.GONE);
    } else {
      sysLockHolder.divider.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public int getItemCount() {
    // A null section or null item list gives zero rows, so no bind runs before the data is set.
    return this.section != null && this.section.items != null ? this.section.items.size() : 0;
  }

  public SysLockAdapter(Activity a) {
    this.activity = a;
    this.selectedItems = new HashSet();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f9, parent, false);
    return new SysLockHolder(view);
  }

  final class SysLockHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView name;
    ImageView checkBox;
    View underline;
    View divider;

    SysLockHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.k9);
      this.name = itemView.findViewById(R.id.a08);
      this.checkBox = itemView.findViewById(R.id.le);
      this.divider = itemView.findViewById(R.id.a3g);
      this.underline = itemView.findViewById(R.id.a47);
      itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
      int position = this.getAdapterPosition();
      // getAdapterPosition returns -1 when the row has no current position; that value, and any
      // index past the end of the section, goes to the error branch.
      if (position >= 0 && SysLockAdapter.this.section.getCount() > position) {
        SystemLockItem pi = SysLockAdapter.this.section.items.get(position);

          SysLockListener listener = SysLockAdapter.this.listener;
          if (listener != null) {
            // Passes the state before the tap; clicking does not change selectedItems here.
            listener.onSysItemClicked(pi, SysLockAdapter.this.selectedItems.contains(pi));
          }

      } else {
        String errorMessage = "IllegalArgument, SysLockItemsSection.apps size: " + SysLockAdapter.this.section.getCount() + " ,adapterPosition: " + position;
        LOG.debug(errorMessage);
        // Reported as a non-fatal exception, so the bad position is recorded and the click is
        // ignored.
        Crashlytics.logException(new IllegalArgumentException(errorMessage));
      }
    }
  }

  public interface SysLockListener {
    public void onSysItemClicked(SystemLockItem item, boolean selected);
  }
}
