/*
 * Shows a list of apps, optionally led by one header row with an icon, title and action button,
 * and forwards taps to a HeaderListener. The caller assigns apps, header, showHeader and loaded
 * directly. Every position-based method works out the row type and the apps index from showHeader:
 * when it is set, position 0 is the header and each app sits one slot further down. Icons load
 * through Glide's AppRequestManager from the PackageItem itself, and labels come from
 * PackageItem.getLabel with the activity.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

public final class AppChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThinkRecyclerView.EmptyChecker {
  private Activity activity;
  public List<PackageItem> apps;
  /**
   * Must be set whenever showHeader is true, because binding the header row reads its fields
   * without a null check.
   */
  public HeaderItem header;
  public HeaderListener listener;
  /**
   * The caller sets this once apps are in place; until then isEmpty reports false.
   */
  public boolean loaded = false;
  public boolean showHeader = false;

  public AppChoiceAdapter(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean isEmpty() {
    // Returns true only after loading, so a list that is still loading is not reported empty. With
    // showHeader set, the count is at least 1, so the list is never empty then.
    return this.loaded && this.getItemCount() <= 0;
  }

  // View type 0 is the header, 1 is an app row.
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    if (viewType == 1) {
      view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ey, parent, false);
      return new AppHolder(view);
    }
    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jl, parent, false);
    return new HeaderHolder(view);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (getItemViewType(position) == 1) {
      int adapterPosition = toAppIndex(position);
      // toAppIndex removes the header offset. For example, with the header shown, position 3 reads
      // apps index 2.
      PackageItem pi = this.apps.get(adapterPosition);
      // The icon load below falls back to the platform default app icon when Glide cannot load the
      // package's icon.
      AppHolder appHolder = (AppHolder) viewHolder;
      ((AppRequestManager) Glide.with(this.activity))
          .loadObject(pi)
          .error(android.R.drawable.sym_def_app_icon)
          .into(appHolder.icon);
      appHolder.title.setText(pi.getLabel(this.activity));
    } else {
      HeaderHolder headerHolder = (HeaderHolder) viewHolder;
      headerHolder.icon.setImageResource(this.header.iconRes);
      headerHolder.title.setText(this.header.title);
      // The description field becomes the button's text.
      headerHolder.actionButton.setText(this.header.description);
      // R.layout.jl is shared with other lists, which have no action: its button starts hidden.
      headerHolder.actionButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final long getItemId(int position) {
    long id;
    if (getItemViewType(position) == 0) {
      // The header gets a constant id from the string's hash, while app rows use their package
      // name's hash, so an app keeps its id when its position changes.
      id = "Header".hashCode();
    } else {
      int adapterPosition = toAppIndex(position);
      PackageItem pi = this.apps.get(adapterPosition);
      id = (long) pi.packageName.hashCode();
    }
    return id;
  }

  @Override
  public final int getItemCount() {
    // Without a header the row count equals the app count; with one it adds a row, so a null list
    // still yields the lone header.
    if (!this.showHeader) {
      return this.apps == null ? 0 : this.apps.size();
    } else {
      return this.apps == null ? 1 : this.apps.size() + 1;
    }
  }

  @Override
  public final int getItemViewType(int position) {
    return !this.showHeader || position != 0 ? 1 : 0;
  }

  private int toAppIndex(int position) {
    return this.showHeader ? position - 1 : position;
  }

  final class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;
    TextView title;
    Button actionButton;

    HeaderHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.k9);
      this.title = itemView.findViewById(R.id.a21);
      this.actionButton = itemView.findViewById(R.id.by);
      this.actionButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
      if (AppChoiceAdapter.this.listener != null) {
        // Passes the adapter's current header object, so the listener sees whatever was last
        // assigned to that field.
        AppChoiceAdapter.this.listener.onHeaderButtonClicked(AppChoiceAdapter.this.header);
      }
    }
  }

  public final class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    ImageView icon;
    TextView title;

    AppHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(R.id.iz);
      this.title = itemView.findViewById(R.id.xn);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public final void onClick(View v) {
      // getAdapterPosition returns -1 when the row has no current position, such as during
      // removal; the range check drops such clicks.
      int position = this.getAdapterPosition();
      if (position >= 0 && position < AppChoiceAdapter.this.getItemCount()) {
        PackageItem pi = AppChoiceAdapter.this.apps.get(AppChoiceAdapter.this.toAppIndex(position));
        HeaderListener listener = AppChoiceAdapter.this.listener;
        if (listener != null) {
          listener.onAppItemClicked(pi);
        }

      }
    }

    @Override
    public final boolean onLongClick(View v) {
      int position = this.getAdapterPosition();
      if (position >= 0 && position < AppChoiceAdapter.this.getItemCount()) {
        PackageItem pi = AppChoiceAdapter.this.apps.get(AppChoiceAdapter.this.toAppIndex(position));
        HeaderListener listener = AppChoiceAdapter.this.listener;
        if (listener != null) {
          listener.onAppItemClicked(pi);
        }

      }
      // A long press fires the same onAppItemClicked callback as a tap, and returning true
      // consumes the event so no tap follows.
      return true;
    }
  }

  public interface HeaderListener {
    void onHeaderButtonClicked(HeaderItem item);

    void onAppItemClicked(PackageItem item);
  }
}
