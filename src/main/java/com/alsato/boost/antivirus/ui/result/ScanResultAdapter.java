/*
 * Shows scan results as a sectioned RecyclerView list with a top header row, a header row per
 * group and one row per result item. addItems takes the groups, drops empty ones and passes the
 * rest to the inherited setItems; the HeaderSectionedAdapter base then calls the create and bind
 * methods here for the top header, group headers and item rows. getItemId derives ids from titles
 * and item names so rows keep their identity across updates. Button taps in a row are turned back
 * into a section index and item index, checked against the group's list, and forwarded to the
 * public ItemClickListener, which may be left null.
 */
package com.alsato.boost.antivirus.ui.result;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.crashlytics.android.Crashlytics;
import com.alsato.boost.antivirus.model.ApkScanItem;
import com.alsato.boost.antivirus.model.JunkScanItem;
import com.alsato.boost.antivirus.model.OtherThreatItem;
import com.alsato.boost.antivirus.model.RiskThreatItem;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.adapter.HeaderSectionedAdapter;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the base adapter's hooks: getChildCount gives the row count per group, and the
 * create/bind pairs build group headers (HeaderViewHolder), item rows (ItemViewHolder) and the
 * single top row (FooterViewHolder).
 */
public class ScanResultAdapter extends HeaderSectionedAdapter {

    /**
     * Full group list from the last addItems call, including empty groups; hasRisk and hasJunk
     * read it by index 0 and 1.
     */
    public List<ScanResultGroup> sections;
    /**
     * The non-empty groups, in their original order, that were handed to setItems.
     */
    public List<ScanResultGroup> displayedItems;
    /**
     * Used as the Glide context, to resolve colors and to look up app labels, so rows are bound
     * against this activity.
     */
    private Activity activity;
    /**
     * Receives item taps; each call site checks it for null, so leaving it unset makes taps
     * no-ops.
     */
    public ItemClickListener itemClickListener;
    private static final ThinkLog logger = ThinkLog.getLogger(ScanResultAdapter.class);

    /**
     * Stable ids are turned on here, in the constructor, because RecyclerView refuses to change
     * that flag once the adapter has observers, that is after it has been attached to a list.
     */
    public ScanResultAdapter(Activity activity) {
        this.activity = activity;
        setHasStableIds(true);
    }

    /**
     * Keeps the full list in sections for hasRisk and hasJunk, but passes only the groups with a
     * nonzero item count to setItems. A null list gives an empty displayed list.
     */
    public void addItems(List<ScanResultGroup> sections) {
        this.sections = sections;

        // A fresh list is built on every call, so groups from an earlier call never linger in the
        // displayed list.
        displayedItems = new ArrayList<>();
        if (this.sections != null) {
            // Only the first three sections are considered; empty sections are hidden
            for (int i = 0; i < 3; i++) {
                // For example, counts of 2, 0 and 5 keep the first and third groups, so the list
                // shows two group headers.
                if (sections.get(i).getItemCount() != 0) {
                    displayedItems.add(sections.get(i));
                }
            }
        }
        // Called even when the list is null, which replaces whatever was shown with an empty list.
        setItems(displayedItems);
    }

    /**
     * Returns the item count of the first group, the same value addItems tests to hide it. A null or
     * empty list gives 0.
     */
    public int hasRisk() {
        if (sections == null) {
            return 0;
        }
        if (sections.isEmpty()) {
            return 0;
        }
        return sections.get(0).getItemCount();
    }

    /**
     * Returns the item count of the second group, or 0 when no list was given or it is empty.
     */
    public int hasJunk() {
        if (sections == null) {
            return 0;
        }
        if (sections.isEmpty()) {
            return 0;
        }
        return sections.get(1).getItemCount();
    }

    /**
     * Ids are hash codes of strings, so two rows whose titles or item names are equal get equal
     * ids.
     */
    @Override
    public long getItemId(int position) {
        // The row of view type 1 always gets the same fixed id.
        if (getViewType(position) == 1) {
            return "Header".hashCode();
        }

        // Subtracting the header count turns the adapter position into a position inside the
        // sectioned part of the list before it is split into section and item indexes.
        ItemPosition itemPosition = getItemPosition(position - getHeaderCount());
        ScanResultGroup sectionItem = (ScanResultGroup) getItem(itemPosition.sectionIndex);
        // Item index -1 stands for the section header itself
        if (itemPosition.itemIndex == -1) {
            return sectionItem.title.hashCode();
        } else {
            // Each of the three group kinds keys its item rows by the item's name.
            if (sectionItem instanceof RiskThreatSection) {
                RiskThreatSection riskThreatSection = (RiskThreatSection) sectionItem;
                ThreatItem threatItem = riskThreatSection.threats.get(itemPosition.itemIndex);
                return threatItem.name.hashCode();
            } else if (sectionItem instanceof JunkResultGroup) {
                JunkResultGroup junkThreatSection = (JunkResultGroup) sectionItem;
                ThreatItem threatItem = junkThreatSection.threats.get(itemPosition.itemIndex);
                return threatItem.name.hashCode();
            } else if (sectionItem instanceof OtherThreatSection) {
                OtherThreatSection otherThreatSection = (OtherThreatSection) sectionItem;
                ThreatItem threatItem = otherThreatSection.threats.get(itemPosition.itemIndex);
                return threatItem.name.hashCode();
            }
        }
        // Reached only when the group is none of the three known kinds; the id then comes from the
        // base adapter.
        logger.detail("use super.getItemId");
        return super.getItemId(position);
    }

    /**
     * A section's rows are its items.
     */
    @Override
    public int getChildCount(Object section) {
        ScanResultGroup sectionItem = (ScanResultGroup) section;
        return sectionItem.getItemCount();
    }

    /**
     * Every item row, whatever its group kind, uses the same layout and holder, so
     * bindChildViewHolder must set every view's visibility and text on each bind, since a recycled
     * holder keeps whatever a previous item left.
     */
    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g6, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Picks the group, then fills the row according to its kind: risk items can show a subtitle,
     * description, menu and a labelled action button; junk items show the menu and an action
     * button only for handling type 3; items of the third kind show neither menu nor buttons.
     */
    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int sectionIndex, int itemIndex) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ScanResultGroup sectionItem = (ScanResultGroup) getItem(sectionIndex);
        if (sectionItem instanceof RiskThreatSection) {
            RiskThreatSection riskThreatSection = (RiskThreatSection) sectionItem;
            RiskThreatItem riskThreatItem = riskThreatSection.threats.get(itemIndex);

            // APK items show the raw name as subtitle, and the label AndroidUtils.getAppName
            // returns for it as title. Other risk items hide both subtitle and description.
            if (riskThreatItem instanceof ApkScanItem) {
                // Colors are set here and, for non-APK items, only the action button color is
                // reset, so a recycled row keeps the title and description colors set here.
                ApkScanItem apkScanItem = (ApkScanItem) riskThreatItem;
                holder.subtitleView.setText(apkScanItem.name);
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(AndroidUtils.getAppName(activity, apkScanItem.name));
                holder.descriptionView.setText(apkScanItem.summary);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.eg));
                holder.descriptionView.setTextColor(ContextCompat.getColor(activity, R.color.eg));
                holder.actionButton.setTextColor(ContextCompat.getColor(activity, R.color.eg));
            } else {
                holder.titleView.setText(riskThreatItem.name);
                holder.descriptionView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
                holder.actionButton.setTextColor(ContextCompat.getColor(activity, R.color.br));
            }

            // The item's description goes into the size view for every group kind.
            holder.sizeView.setText(riskThreatItem.description);
            holder.menuButton.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder;
            // A non-null icon is loaded in preference to the resource id, which serves as the
            // fallback.
            if (riskThreatItem.icon == null) {
                requestBuilder = Glide.with(activity).load((Object) riskThreatItem.iconResId);
            } else {
                requestBuilder = Glide.with(activity).load((Object) riskThreatItem.icon);
            }
            requestBuilder.into(holder.iconView);

            // Handling types 0, 1 and 2 each show the action button with its own label; any other
            // value hides it.
            if (riskThreatItem.handlingType == 0) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.ll);
                holder.secondaryButton.setVisibility(View.GONE);
            } else if (riskThreatItem.handlingType == 1) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.d4);
                holder.secondaryButton.setVisibility(View.GONE);
            } else if (riskThreatItem.handlingType == 2) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.a62);
                holder.secondaryButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.GONE);
            }

            // Only the last row of a group hides its divider; with three items, index 2 is
            // INVISIBLE and 0 and 1 are VISIBLE. INVISIBLE keeps the divider's space so row
            // heights stay equal.
            if (riskThreatSection.threats.size() > 0 && riskThreatSection.threats.size() - 1 == itemIndex) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        } else if (sectionItem instanceof JunkResultGroup) {
            JunkResultGroup junkResultGroup = (JunkResultGroup) sectionItem;
            JunkScanItem junkScanItem = junkResultGroup.threats.get(itemIndex);
            // Junk rows reset these to hidden because a recycled holder may have last shown an APK
            // item with them visible.
            holder.descriptionView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.actionButton.setTextColor(ContextCompat.getColor(activity, R.color.br));
            holder.titleView.setText(junkScanItem.name);
            holder.sizeView.setText(junkScanItem.description);
            holder.menuButton.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder;
            if (junkScanItem.icon == null) {
                requestBuilder = Glide.with(activity).load((Object) junkScanItem.iconResId);
            } else {
                requestBuilder = Glide.with(activity).load((Object) junkScanItem.icon);
            }
            requestBuilder.into(holder.iconView);

            holder.secondaryButton.setVisibility(View.GONE);
            // The action button appears only for handling type 3 and then reuses the label shown
            // for risk items of type 0.
            if (junkScanItem.handlingType == 3) {
                holder.actionButton.setText(R.string.ll);
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }

            if (junkResultGroup.threats.size() > 0 && junkResultGroup.threats.size() - 1 == itemIndex) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

        } else if (sectionItem instanceof OtherThreatSection) {
            // Rows of this kind show no buttons and no menu, so taps on them reach no listener.
            OtherThreatSection otherThreatSection = (OtherThreatSection) sectionItem;
            OtherThreatItem otherThreatItem = otherThreatSection.threats.get(itemIndex);
            holder.descriptionView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.actionButton.setTextColor(ContextCompat.getColor(activity, R.color.br));
            holder.titleView.setText(otherThreatItem.name);
            holder.sizeView.setText(otherThreatItem.description);
            holder.menuButton.setVisibility(View.GONE);
            RequestBuilder<Drawable> requestBuilder;
            if (otherThreatItem.icon == null) {
                requestBuilder = Glide.with(activity).load((Object) otherThreatItem.iconResId);
            } else {
                requestBuilder = Glide.with(activity).load((Object) otherThreatItem.icon);
            }
            requestBuilder.into(holder.iconView);

            holder.actionButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.GONE);

            if (otherThreatSection.threats.size() > 0 && otherThreatSection.threats.size() - 1 == itemIndex) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Section header rows, bound by bindGroupViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.k2, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The position is used as a group index: it selects the group and decides the divider, so the
     * first group's header (position 0) shows no divider above it.
     */
    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        ScanResultGroup section = (ScanResultGroup) getItem(position);
        holder.titleView.setText(section.title);
        holder.iconView.setImageResource(section.iconResId);

        // The header's menu button is hidden on every bind, so its click handler is never reached
        // through this list.
        holder.menuButton.setVisibility(View.GONE);
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter-level header row uses FooterViewHolder, which bindHeaderViewHolder leaves unbound.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jl, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * Nothing from the passed object is drawn; the top row shows only what its layout inflates.
     */
    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, Object footer) {
    }

    /**
     * Holds the views of one item row and acts as the click listener for its three buttons, so
     * onClick tells them apart by comparing the clicked view.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView descriptionView;
        TextView sizeView;
        Button actionButton;
        Button secondaryButton;
        View dividerView;
        ImageView menuButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.k9);
            titleView = (TextView) itemView.findViewById(R.id.a21);
            subtitleView = (TextView) itemView.findViewById(R.id.a1q);
            descriptionView = (TextView) itemView.findViewById(R.id.a1n);
            sizeView = (TextView) itemView.findViewById(R.id.yx);
            actionButton = (Button) itemView.findViewById(R.id.by);
            secondaryButton = (Button) itemView.findViewById(R.id.c4);
            dividerView = itemView.findViewById(R.id.a3g);

            menuButton = (ImageView) itemView.findViewById(R.id.ku);

            // Listeners are attached once per holder; onClick works out which item the row shows
            // at the time of the tap rather than storing it at bind time.
            actionButton.setOnClickListener(this);
            secondaryButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);

        }

        /**
         * Each branch recomputes the row's section and item index from the adapter position at tap
         * time, checks the index against the group's list and then calls the matching listener
         * method.
         */
        @Override
        public void onClick(View view) {
            if (view == actionButton) {
                // Same position translation as getItemId: the header count is removed before the
                // position is split into section and item index.
                ItemPosition position = getItemPosition(getAdapterPosition() - getHeaderCount());
                ScanResultGroup section = (ScanResultGroup) getItem(position.sectionIndex);
                logger.detail("==> onItemClicked: " + section.title + " " + section.getItemCount());
                if (section instanceof RiskThreatSection) {
                    RiskThreatSection riskThreatSection = (RiskThreatSection) section;

                    // An index outside the list, such as -1 or one equal to the size, is logged
                    // and reported to Crashlytics as a non-fatal exception and the tap is dropped
                    // rather than crashing.
                    if (position.itemIndex < 0 || riskThreatSection.threats.size() <= position.itemIndex) {
                        String errorMessage = "IllegalArgument, riskThreatItemsSection.threats size: " + riskThreatSection.threats.size() + " ,position.child: " + position.itemIndex;
                        logger.debug(errorMessage);
                        Crashlytics.logException(new IllegalArgumentException(errorMessage));
                        return;
                    }
                    RiskThreatItem selectRiskThreatItem = riskThreatSection.threats.get(position.itemIndex);
                    // Risk and junk items both go to onItemClick; taps in any other kind of group
                    // are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectRiskThreatItem);
                    }
                } else if (section instanceof JunkResultGroup) {
                    JunkResultGroup junkResultGroup = (JunkResultGroup) section;

                    if (position.itemIndex < 0 || junkResultGroup.threats.size() <= position.itemIndex) {
                        String errorMessage = "IllegalArgument, suggestionThreatItemsSection.threats size: " + junkResultGroup.threats.size() + " ,position.child: " + position.itemIndex;
                        logger.debug(errorMessage);
                        Crashlytics.logException(new IllegalArgumentException(errorMessage));
                        return;
                    }

                    JunkScanItem selectSuggestionThreatItem = junkResultGroup.threats.get(position.itemIndex);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(selectSuggestionThreatItem);
                    }
                }
            } else if (view == secondaryButton) {
                // The secondary button reaches the listener only for risk items, through
                // onItemRemove.
                ItemPosition itemPosition = getItemPosition(getAdapterPosition() - getHeaderCount());
                ScanResultGroup sectionItem = (ScanResultGroup) getItem(itemPosition.sectionIndex);
                logger.detail("==> onItemClicked: " + sectionItem.title + " " + sectionItem.getItemCount());
                if (sectionItem instanceof RiskThreatSection) {
                    RiskThreatSection riskThreatSection = (RiskThreatSection) sectionItem;

                    if (itemPosition.itemIndex < 0 || riskThreatSection.threats.size() <= itemPosition.itemIndex) {
                        String errorMessage = "IllegalArgument, riskThreatItemsSection.threats size: " + riskThreatSection.threats.size() + " ,position.child: " + itemPosition.itemIndex;
                        logger.debug(errorMessage);
                        Crashlytics.logException(new IllegalArgumentException(errorMessage));
                        return;
                    }
                    RiskThreatItem selectRiskThreatItem = riskThreatSection.threats.get(itemPosition.itemIndex);
                    if (itemClickListener != null) {
                        itemClickListener.onItemRemove(selectRiskThreatItem);
                    }
                }

            } else if (view == menuButton) {
                // The menu tap passes the tapped view on so the listener can anchor something to
                // it; risk and junk items are handled, other kinds are ignored.
                ItemPosition itemPosition = getItemPosition(getAdapterPosition() - getHeaderCount());
                ScanResultGroup sectionItem = (ScanResultGroup) getItem(itemPosition.sectionIndex);
                logger.detail("==> onItemClicked: " + sectionItem.title + " " + sectionItem.getItemCount());
                if (sectionItem instanceof RiskThreatSection) {
                    RiskThreatSection riskThreatSection = (RiskThreatSection) sectionItem;

                    if (itemPosition.itemIndex < 0 || riskThreatSection.threats.size() <= itemPosition.itemIndex) {
                        String errorMessage = "IllegalArgument, riskThreatItemsSection.threats size: " + riskThreatSection.threats.size() + " ,position.child: " + itemPosition.itemIndex;
                        logger.debug(errorMessage);
                        Crashlytics.logException(new IllegalArgumentException(errorMessage));
                        return;
                    }
                    RiskThreatItem selectRiskThreatItem = riskThreatSection.threats.get(itemPosition.itemIndex);
                    if (itemClickListener != null) {
                        itemClickListener.onItemMenuClick(view, selectRiskThreatItem);
                    }
                } else if (sectionItem instanceof JunkResultGroup) {
                    JunkResultGroup suggestionThreatItemsSection = (JunkResultGroup) sectionItem;

                    if (itemPosition.itemIndex < 0 || suggestionThreatItemsSection.threats.size() <= itemPosition.itemIndex) {
                        String errorMessage = "IllegalArgument, suggestionThreatItemsSection.threats size: " + suggestionThreatItemsSection.threats.size() + " ,position.child: " + itemPosition.itemIndex;
                        logger.debug(errorMessage);
                        Crashlytics.logException(new IllegalArgumentException(errorMessage));
                        return;
                    }

                    JunkScanItem selectSuggestionThreatItem = suggestionThreatItemsSection.threats.get(itemPosition.itemIndex);
                    if (itemClickListener != null) {
                        itemClickListener.onItemMenuClick(view, selectSuggestionThreatItem);
                    }
                }
            }
        }
    }

    /**
     * Holds a group header row's icon, title, menu button and divider, all set by
     * bindGroupViewHolder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        ImageView menuButton;
        View dividerView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.k7);
            titleView = (TextView) itemView.findViewById(R.id.zi);
            menuButton = (ImageView) itemView.findViewById(R.id.ku);
            dividerView = itemView.findViewById(R.id.a3g);
            menuButton.setOnClickListener(this);
        }

        /**
         * Taps on the header's menu button are taken here and produce no action.
         */
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Plain holder for the single top row; it keeps no view references because nothing is bound
     * into it.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for item rows; each receives the item from the group's list at the tapped row's
     * index.
     */
    public interface ItemClickListener {
        /**
         * Called for the action button on risk and junk rows.
         */
        void onItemClick(ThreatItem threatItem);

        /**
         * Called for the menu button on risk and junk rows, with the button that was tapped.
         */
        void onItemMenuClick(View view, ThreatItem threatItem);

        /**
         * Called for the secondary button, and only on risk rows.
         */
        void onItemRemove(ThreatItem threatItem);
    }
}
