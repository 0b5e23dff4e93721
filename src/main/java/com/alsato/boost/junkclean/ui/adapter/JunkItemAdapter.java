/*
 * Shows junk categories as expandable, checkable groups whose children are junk items. One set of
 * selected items drives every check box. Both bind methods derive check states from that set, so
 * recycled rows never keep stale states. Checking a child goes through onChildCheckChanged, which
 * updates the set, rebinds the parent group row so its three-state box is recomputed, and notifies
 * the optional listener. Clicking a group's box adds or removes all of that group's children and
 * rebinds their rows. Row IDs are built from group and child indexes, which supports the stable
 * IDs enabled in the constructor.
 */
package com.alsato.boost.junkclean.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.glide.PackageIconModel;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.GalleryThumbnailJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.model.junkItem.MemoryJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.alsato.boost.junkclean.ui.view.JunkCleanPartialCheckBox;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.util.FileSizeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter is for all {@link CheckedExpandableGroup} which has {@link JunkItem}<br>
 * as their child items.
 */
public class JunkItemAdapter extends CheckableChildRecyclerViewAdapter implements OnChildCheckChangedListener
{
    private static final ThinkLog LOG = ThinkLog.getLogger(JunkItemAdapter.class);

    /**
     * This set is the single source of truth for selection. A set passed to the constructor is
     * used as is, so the caller sees every add and remove.
     */
    public Set<JunkItem> selectedItems;
    /**
     * Optional; each call site checks for null before notifying it.
     */
    public OnJunkSelectionListener listener;

    /**
     * @param groups        Groups of junk items
     * @param selectedItems The set that store all selected items
     */
    public JunkItemAdapter(List<JunkCategory> groups, Set<JunkItem> selectedItems)
    {
        super(groups);

        // A null argument gets a fresh empty HashSet, so later contains, add and remove calls
        // never need a null check.
        if (selectedItems != null)
        {
            this.selectedItems = selectedItems;
        } else
        {
            this.selectedItems = new HashSet<>();
        }

        // Registers this adapter as the child-check listener, so onChildCheckChanged can keep
        // selectedItems in step with child check boxes.
        this.childCheckListener = this;

        // Stable IDs rely on the getItemId override below, which gives every group and child row
        // an ID derived from its indexes.
        setHasStableIds(true);
    }

    @Override
    public final CheckableChildViewHolder onCreateChildViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fs, parent, false);
        return new JunkItemViewHolder(view);
    }

    @Override
    public final ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.k7, parent, false);
        return new JunkCategoryViewHolder(view);
    }

    @Override
    public final void bindChildViewHolder(CheckableChildViewHolder holder, CheckedExpandableGroup group, int childIndex)
    {
        // The casts assume the holder came from onCreateChildViewHolder and that every group item
        // is a JunkItem.
        JunkItemViewHolder viewHolder = (JunkItemViewHolder) holder;
        JunkItem item = (JunkItem) group.items.get(childIndex);

        // Load icon
        ImageView iconView = viewHolder.iconView;
        if (item instanceof CacheJunkItem)
        {
            CacheJunkItem cacheJunkItem = (CacheJunkItem) item;
            // When selected2 is set, a fixed drawable replaces the package icon that loadIcon
            // would otherwise fetch through Glide.
            if (cacheJunkItem.selected2)
            {
                iconView.setImageResource(R.drawable.iy);
            } else
            {
                loadIcon(iconView, cacheJunkItem);
            }
        } else if (item instanceof MemoryJunkItem)
        {
            MemoryJunkItem memoryJunkItem = (MemoryJunkItem) item;
            if (memoryJunkItem.selected3)
            {
                iconView.setImageResource(R.drawable.iz);
            } else
            {
                loadIcon(iconView, memoryJunkItem);
            }
        } else if (item instanceof AdJunkItem)
        {
            iconView.setImageResource(R.drawable.e9);
        } else if (item instanceof ApkJunkItem)
        {
            ApkJunkItem apkItem = (ApkJunkItem) item;
            Context context = iconView.getContext().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // Parses the APK file on disk for every bind. A null result, such as an unparsable
            // archive, falls back to the same drawable loadIcon uses as a placeholder.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkItem.apkPath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null)
            {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing both source paths at the archive lets getApplicationIcon read the icon
                // from an APK that is not installed.
                appInfo.sourceDir = apkItem.apkPath;
                appInfo.publicSourceDir = apkItem.apkPath;
                Drawable icon = pm.getApplicationIcon(appInfo);
                iconView.setImageDrawable(icon);
            } else
            {
                iconView.setImageResource(R.drawable.fn);
            }
        } else if (item instanceof GalleryThumbnailJunkItem)
        {
            iconView.setImageResource(R.drawable.gv);
        } else if (item instanceof ResidualFilesJunkItem)
        {
            iconView.setImageResource(R.drawable.ie);
        } else
        {
            LOG.debug("Unknown junkItem when load icon, junkItem category: " + item.type);
        }

        // Load title and subtitle
        viewHolder.titleView.setText(item.path);
        // An empty name hides the subtitle with GONE, so the row collapses to the title alone.
        if (!TextUtils.isEmpty(item.name))
        {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(item.name);
        } else
        {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        // Load size
        viewHolder.sizeView.setText(FileSizeUtils.formatSize(item.size.get()));

        // Update check box: 1 is checked, 2 is unchecked
        if (selectedItems.contains(item))
        {
            // State is read from set membership on every bind, not kept in the view, so a reused
            // holder shows the right state.
            viewHolder.checkBox.setCheckState(1);
        } else
        {
            viewHolder.checkBox.setCheckState(2);
        }
    }

    @Override
    public final void bindGroupViewHolder(ExpandableGroupViewHolder viewHolder, int flatPosition,
                                    ExpandableGroup group)
    {
        JunkCategoryViewHolder holder = (JunkCategoryViewHolder) viewHolder;
        JunkCategory category = (JunkCategory) group;

        // Load icon
        ImageView iconView = holder.iconView;
        // Category types 0 through 5 each map to a fixed drawable. Any other value is only logged
        // and leaves the icon as it was.
        switch (category.type)
        {
            case 0:
            {
                iconView.setImageResource(R.drawable.h_);
                break;
            }
            case 1:
            {
                iconView.setImageResource(R.drawable.h8);
                break;
            }
            case 2:
            {
                iconView.setImageResource(R.drawable.h9);
                break;
            }
            case 3:
            {
                iconView.setImageResource(R.drawable.ha);
                break;
            }
            case 4:
            {
                iconView.setImageResource(R.drawable.hb);
                break;
            }
            case 5:
            {
                iconView.setImageResource(R.drawable.hc);
                break;
            }
            default:
            {
                LOG.debug("Unknown category when load group icon, category: " + category.type);
                break;
            }
        }

        // Show/hide arrow
        if (category.totalSize > 0)
        {
            // A category with a positive total size can be expanded and checked. A zero-size
            // category keeps its arrow's space (INVISIBLE, not GONE) but disables its check box.
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(true);
        } else
        {
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.checkBox.setEnabled(false);
        }

        // Set the rotation to match the expand state if item is expanded
        if (isGroupExpanded(group))
        {
            // These angles match the end values of animateExpand and animateCollapse, so
            // a rebind agrees with the last animation.
            holder.arrowView.setRotation(180.0F);
        } else
        {
            holder.arrowView.setRotation(360.0F);
        }

        // Set title
        if (TextUtils.isEmpty(category.title))
        {
            holder.titleView.setText("");
        } else
        {
            holder.titleView.setText(category.title);
        }

        // Load size
        holder.sizeView.setText(FileSizeUtils.formatSize(category.totalSize));

        // Update check box
        boolean isAllChecked = true;
        // Example: children A, B and C with only B selected. A clears isAllChecked, B sets
        // isAnyChecked, the loop stops, and state 3 is shown. A group with no children skips the
        // loop entirely and leaves isAllChecked true, so it shows state 1.
        boolean isAnyChecked = false;
        List<? extends JunkItem> children = group.items;
        for (JunkItem junkItem : children)
        {
            if (!selectedItems.contains(junkItem))
            {
                isAllChecked = false;
            } else
            {
                isAnyChecked = true;
            }

            // stop early because the state is already determined
            if (!isAllChecked && isAnyChecked)
                break;
        }

        // 1 is fully checked, 3 is partially checked, 2 is unchecked
        if (isAllChecked)
        {
            holder.checkBox.setCheckState(1);
        } else if (isAnyChecked)
        {
            holder.checkBox.setCheckState(3);
        } else
        {
            holder.checkBox.setCheckState(2);
        }
    }

    @Override
    public final void onChildCheckChanged(boolean wasChecked, CheckedExpandableGroup group, int childIndex)
    {
        // A negative child index is ignored, so nothing is read from the items list.
        if (childIndex < 0)
        {
            return;
        }

        JunkItem junkItem = (JunkItem) group.items.get(childIndex);

        // wasChecked is the state before the click: false means the item was just checked and is
        // added, true means it is removed. Because selectedItems is a set, a repeated add or
        // remove changes nothing.
        if (!wasChecked)
        {
            selectedItems.add(junkItem);
        } else
        {
            selectedItems.remove(junkItem);
        }

        // Rebinding the parent group row runs bindGroupViewHolder again, which recomputes its
        // full, partial or empty check state from the updated set.
        int groupIndex = expandableList.getFlattenedGroupIndex(group);
        notifyItemChanged(groupIndex);

        if (listener != null)
        {
            listener.onSelectionChanged(selectedItems);
        }
    }

    @Override
    public long getItemId(int position)
    {
        ExpandableListPosition listPosition = expandableList.getExpandableListPosition(position);
        // type 2 marks a group row
        if (listPosition.type == 2)
        {
            return ("group://" + listPosition.groupIndex).hashCode();
        }

        return ("child://" + listPosition.groupIndex + "/" + listPosition.childIndex).hashCode();
    }

    /**
     * Receives the whole selection set after each change. onItemLongClicked's return value becomes
     * the long-click result, so returning true consumes the gesture.
     */
    public interface OnJunkSelectionListener
    {
        void onSelectionChanged(Set<JunkItem> selectedItems);

        boolean onItemLongClicked(JunkItem junkItem);
    }

    private static void loadIcon(ImageView imageView, PackageIconModel appModel)
    {
        // The cast works only when Glide.with returns an AppRequestManager for this context. The
        // PackageIconModel is the load model, and drawable fn is shown until the icon arrives.
        AppRequestManager appRequestManager = (AppRequestManager) Glide.with(imageView.getContext());
        appRequestManager
                .load(appModel)
                .placeholder(R.drawable.fn)
                .into(imageView);
    }

    /**
     * Group row holder. Clicks on its check box change the selection of the whole group, while
     * other clicks are passed to ExpandableGroupViewHolder.
     */
    public final class JunkCategoryViewHolder extends ExpandableGroupViewHolder
    {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
        ImageView arrowView;
        PartialCheckBox checkBox;

        JunkCategoryViewHolder(View itemView)
        {
            super(itemView);

            arrowView = (ImageView) itemView.findViewById(R.id.j1);
            iconView = (ImageView) itemView.findViewById(R.id.k9);
            titleView = (TextView) itemView.findViewById(R.id.a21);
            sizeView = (TextView) itemView.findViewById(R.id.a1g);
            checkBox = (PartialCheckBox) itemView.findViewById(R.id.dn);
            // Registering this holder as the box's click listener routes box clicks through
            // onClick below before the superclass handles any other click.
            checkBox.setOnClickListener(this);
        }

        /**
         * When you click on the check box, only trigger the check of the view.
         */
        @Override
        public final void onClick(View v)
        {
            if (v == checkBox)
            {
                // Only state 1 (fully checked) leads to clearing the group: the box becomes 2 and
                // every child is removed from the set. States 2 and 3 take the else branch, where
                // the box becomes 1 and every child is added.
                int checkState = checkBox.getCheckState();
                // 3 is partially checked, 2 is unchecked; both become fully checked
                if (checkState != 3 && checkState != 2)
                {
                    checkBox.setCheckState(2);
                    final int flatPosition = getAdapterPosition();
                    final ExpandableListPosition listPosition = expandableList.getExpandableListPosition(flatPosition);
                    // The click is handled only when the holder's current flat position still
                    // resolves to a group row (type 2).
                    if (listPosition.type == 2)
                    {
                        final ExpandableGroup group = expandableList.getExpandableGroup(listPosition);
                        List<? extends JunkItem> children = group.items;
                        selectedItems.removeAll(children);

                        int count = children.size();
                        // Children sit right after their group in the flat list, so a group at
                        // position 4 with 3 children rebinds rows 5 to 7, and each child box is
                        // set again from selectedItems.
                        notifyItemRangeChanged(flatPosition + 1, count);

                        if (listener != null)
                        {
                            listener.onSelectionChanged(selectedItems);
                        }
                    }
                } else
                {
                    checkBox.setCheckState(1);
                    final int flatPosition = getAdapterPosition();
                    final ExpandableListPosition listPosition = expandableList.getExpandableListPosition(flatPosition);
                    if (listPosition.type == 2)
                    {
                        final ExpandableGroup group = expandableList.getExpandableGroup(listPosition);

                        List<? extends JunkItem> children = group.items;
                        selectedItems.addAll(children);

                        int count = children.size();
                        notifyItemRangeChanged(flatPosition + 1, count);
                        if (listener != null)
                        {
                            listener.onSelectionChanged(selectedItems);
                        }
                    }
                }
                return;
            }
            super.onClick(v);
        }

        @Override
        public final void animateExpand()
        {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(
                    arrowView, View.ROTATION, 360.0F, 180.0F);
            // The arrow turns from 360 to 180 degrees over 300 ms; animateCollapse plays the
            // reverse.
            rotate.setDuration(300L);
            rotate.start();
        }

        @Override
        public final void animateCollapse()
        {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(
                    arrowView, View.ROTATION, 180.0F, 360.0F);
            rotate.setDuration(300L);
            rotate.start();
        }
    }

    /**
     * Child row holder. A long press is forwarded to the listener with the JunkItem at that
     * position, and its check box is exposed through getCheckable.
     */
    public final class JunkItemViewHolder extends CheckableChildViewHolder implements View.OnLongClickListener
    {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;
        JunkCleanPartialCheckBox checkBox;

        JunkItemViewHolder(View itemView)
        {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.k9);
            titleView = (TextView) itemView.findViewById(R.id.a21);
            subtitleView = (TextView) itemView.findViewById(R.id.a1p);
            sizeView = (TextView) itemView.findViewById(R.id.a1g);
            checkBox = (JunkCleanPartialCheckBox) itemView.findViewById(R.id.pv);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public final boolean onLongClick(View v)
        {
            if (listener != null)
            {
                int flatPosition = getAdapterPosition();
                final ExpandableListPosition listPosition = JunkItemAdapter.this.expandableList.getExpandableListPosition(flatPosition);
                // A position that resolves to a group row has no JunkItem, so the long press is
                // left unconsumed.
                if (listPosition.type == 2)
                {
                    return false;
                } else
                {
                    // The child is looked up again from the current flat position at press time,
                    // not from state captured at bind time.
                    final List<JunkItem> items = (List<JunkItem>) JunkItemAdapter.this.expandableList.getExpandableGroup(listPosition).items;
                    return listener.onItemLongClicked(items.get(listPosition.childIndex));
                }
            }

            return false;
        }

        @Override
        public final Checkable getCheckable()
        {
            return checkBox;
        }
    }
}
