/*
 * Holds a list of ProductInfo items and a selected index for a RecyclerView, and defines the two
 * view holders a subclass inflates and binds. When the selected index falls inside the list, the
 * last row gets view type 1 and every other row type 2; without a valid selection all rows are
 * type 2. Both holders pass row clicks to the public listener with the ProductInfo at the clicked
 * adapter position. setItems only replaces the list and index; it sends no change notification to
 * the RecyclerView.
 */
package com.welvelix.license.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.util.LocaleUtils;
import com.welvelix.license.R;
import com.welvelix.license.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity activity;
    protected List<ProductInfo> items;
    /**
     * -1 means no selection; setItems may pass any int, and hasSelection rejects values outside
     * 0..size-1.
     */
    private int selectedPosition = -1;
    public OnProductClickListener listener;

    BaseProductAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getItemCount and the click handlers.
     */
    public final void setItems(List<ProductInfo> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public final ProductInfo getSelectedItem() {
        if (hasSelection()) {
            return items.get(selectedPosition);
        }
        return null;
    }

    private boolean hasSelection() {
        // Checked against the current item count, so an index such as 5 on a 3-item list counts as
        // no selection instead of throwing in getSelectedItem.
        return selectedPosition >= 0 && selectedPosition < getItemCount();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 4 items with selection 2 give types 2,2,2,1; with selection -1 they give
        // 2,2,2,2. Which index is selected does not decide which row is type 1, only whether one
        // is.
        if (hasSelection()) {
            if (position == getItemCount() - 1) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from productId hashes, so a row's id follows its product rather than its
        // position.
        return items.get(position).productId.hashCode();
    }

    public interface OnProductClickListener {
        void onProductClick(ProductInfo productInfo);
    }

    protected final class TrialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView periodView;
        TextView priceView;
        TextView tryView;

        TrialViewHolder(View itemView) {
            super(itemView);
            periodView = itemView.findViewById(R.id.tv_period);
            tryView = itemView.findViewById(R.id.tv_try_or_try_for_free);
            priceView = itemView.findViewById(R.id.tv_price);
            // The try label is replaced only when the current locale's language is Russian;
            // otherwise the layout's own text stays.
            if (LocaleUtils.getLocale().getLanguage().equalsIgnoreCase("ru")) {
                tryView.setText(R.string.th_try);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null && items != null) {
                int position = getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or
                // before layout, so the bounds check drops such clicks.
                if (position >= 0 && position < getItemCount()) {
                    listener.onProductClick(items.get(getAdapterPosition()));
                }
            }
        }
    }

    protected final class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView priceView;
        TextView originalPriceView;
        TextView periodView;

        ProductViewHolder(View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tv_price);
            originalPriceView = itemView.findViewById(R.id.tv_original_price);
            periodView = itemView.findViewById(R.id.tv_period);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (listener != null && items != null) {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    listener.onProductClick(items.get(getAdapterPosition()));
                }
            }
        }
    }
}
