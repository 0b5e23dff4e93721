/*
 * Shows recycled photos as expandable groups whose children are thumbnails with checkboxes. All
 * selection lives in one adapter-wide set, selectedPhotos. Child checkbox changes arrive through
 * onChildCheckChanged. The group's tri-state box adds or removes the whole group through
 * GroupViewHolder.onClick. The bind methods read the set back to draw each checkbox state. Every
 * change refreshes the affected rows and notifies the SelectionListener, which also receives taps
 * on a photo outside its checkbox.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.view.CheckBox;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.welvelix.common.ui.view.PartialCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SimilarPhotoGroupAdapter
        extends CheckableChildRecyclerViewAdapter
        implements OnChildCheckChangedListener {

    public SelectionListener listener;

    /**
     * RecycledPhoto does not override equals, so membership is by object identity. The set must
     * hold the same instances found in the groups' item lists; a copy with equal fields would not
     * match.
     */
    public Set<RecycledPhoto> selectedPhotos = new HashSet<>();

    public SimilarPhotoGroupAdapter(List<RecycledPhotoGroup> expandableGroupList) {
        super(expandableGroupList);
        // Ids come from getItemId, which builds them from group and child positions.
        setHasStableIds(true);
        // Routes the base adapter's child check changes into onChildCheckChanged below.
        childCheckListener = this;
    }

    @Override
    public final ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.g1, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public final CheckableChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.f4, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public final void bindChildViewHolder(CheckableChildViewHolder childViewHolder, CheckedExpandableGroup group, int childIndex) {
        ChildViewHolder holder = (ChildViewHolder) childViewHolder;
        RecycledPhoto photo = (RecycledPhoto) group.items.get(childIndex);
        // The thumbnail is loaded from the photo's file in the recycle bin, found by its uuid.
        Context context = holder.itemView.getContext();
        ((AppRequestManager) Glide.with(holder.itemView.getContext()))
                .load(RecycleBinPaths.getPhotoRecycleFile(context, photo.uuid))
                .into(holder.thumbnail);

        // The checkbox is set from selectedPhotos on every bind, so a reused holder never keeps
        // another photo's state.
        boolean isSelected = selectedPhotos.contains(photo);
        holder.checkBox.setChecked(isSelected);
    }

    @Override
    public final void bindGroupViewHolder(ExpandableGroupViewHolder groupViewHolder, int groupIndex, ExpandableGroup eg) {
        RecycledPhotoGroup group = (RecycledPhotoGroup) eg;
        GroupViewHolder holder = (GroupViewHolder) groupViewHolder;
        // The divider is hidden only above the first group.
        holder.divider.setVisibility(groupIndex == 0 ? View.GONE : View.VISIBLE);
        // 180 and 360 degrees match the end angles of animateExpand and animateCollapse. A rebound
        // row therefore shows the same arrow as after the animation.
        if (isGroupExpanded(group)) {
            holder.arrowView.setRotation(180);
        } else {
            holder.arrowView.setRotation(360);
        }
        Context context = holder.itemView.getContext();
        int totalCount = group.photoCount;

        // Groups with at most 3 photos get color jp and larger ones get hu. The count comes from
        // photoCount, not from the size of the item list.
        if (totalCount <= 3) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.jp));
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.hu));
        }
        holder.title.setText(context.getString(R.string.q1, totalCount));

        boolean allSelected = true;
        boolean anySelected = false;
        // The scan stops once both a selected and an unselected photo have been seen, because the
        // state is then partial. Example: with A selected and B not, after B allSelected is false
        // and anySelected is true, so the loop breaks and state 3 is set. An empty group keeps
        // allSelected true and shows as fully checked.
        for (RecycledPhoto recycledPhoto : (List<RecycledPhoto>) group.items) {
            if (!selectedPhotos.contains(recycledPhoto)) {
                allSelected = false;
            } else {
                anySelected = true;
            }
            if (!allSelected && anySelected) {
                break;
            }
        }
        // 1: 全选，3: 部分选中，2: 未选
        if (allSelected) {
            holder.selectAllCheckBox.setCheckState(1);
        } else if (anySelected) {
            holder.selectAllCheckBox.setCheckState(3);
        } else {
            holder.selectAllCheckBox.setCheckState(2);
        }
    }

    /**
     * Type 2 marks a group row. Any exception from getItemViewType is swallowed, and the position
     * is treated as not a group.
     */
    public final boolean isGroupViewType(int position) {
        try {
            return getItemViewType(position) == 2;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public final void onChildCheckChanged(boolean wasChecked, CheckedExpandableGroup group, int childIndex) {
        RecycledPhoto photo = (RecycledPhoto) group.items.get(childIndex);
        // wasChecked is the state before the click, so an unchecked photo is added and a checked
        // one is removed.
        if (!wasChecked) {
            selectedPhotos.add(photo);
        } else {
            selectedPhotos.remove(photo);
        }

        // The group row is rebound so its tri-state box is recomputed from the changed set.
        int groupPos = expandableList.getFlattenedGroupIndex(group);
        notifyItemChanged(groupPos);

        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    @Override
    public final long getItemId(int position) {
        ExpandableListPosition resolvedPos = expandableList.getUnflattenedPosition(position);
        if (resolvedPos.type == 2) {
            return ("group://" + resolvedPos.groupPos).hashCode();
        } else {
            return ("child://" + resolvedPos.groupPos + "/" + resolvedPos.childPos).hashCode();
        }
    }

    public final class GroupViewHolder extends ExpandableGroupViewHolder {

        TextView title;
        PartialCheckBox selectAllCheckBox;
        ImageView arrowView;
        View divider;

        GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.zs);
            selectAllCheckBox = itemView.findViewById(R.id.pu);
            arrowView = itemView.findViewById(R.id.j1);
            divider = itemView.findViewById(R.id.a3n);
            selectAllCheckBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v == selectAllCheckBox) {
                // A partial state (3) or an empty state (2) both select the whole group; only a
                // fully checked box (1) clears it.
                int curStatus = selectAllCheckBox.getCheckState();
                if (curStatus == 3 || curStatus == 2) {
                    // The box is updated at once, and the child rows are then redrawn from
                    // selectedPhotos.
                    selectAllCheckBox.setCheckState(1);
                    int pos = getAdapterPosition();
                    ExpandableListPosition resolvedPos = expandableList.getUnflattenedPosition(pos);
                    // The set changes only while the holder's position still resolves to a group
                    // row.
                    if (resolvedPos.type == 2) {
                        ExpandableGroup group = SimilarPhotoGroupAdapter.this.expandableList.getExpandableGroup(resolvedPos);
                        SimilarPhotoGroupAdapter.this.selectedPhotos.addAll(group.items);

                        // Child rows start right after the group row, so the position is moved
                        // past the group row before the children are notified.
                        pos++;
                        notifyItemRangeChanged(pos, pos + group.items.size());
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }

                } else {
                    // Clearing removes only this group's items from the shared set; selections in
                    // other groups stay as they are.
                    selectAllCheckBox.setCheckState(2);
                    int pos = getAdapterPosition();
                    ExpandableListPosition resolvedPos = expandableList.getUnflattenedPosition(pos);
                    if (resolvedPos.type == 2) {
                        ExpandableGroup group = SimilarPhotoGroupAdapter.this.expandableList.getExpandableGroup(resolvedPos);
                        SimilarPhotoGroupAdapter.this.selectedPhotos.removeAll(group.items);

                        pos++;
                        notifyItemRangeChanged(pos, pos + group.items.size());
                        if (listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }

            } else {
                super.onClick(v);
            }
        }

        @Override
        public final void animateExpand() {
            // Turns the arrow from 360 to 180 degrees over 300 ms. bindGroupViewHolder uses 180
            // for an expanded group.
            ObjectAnimator rotate = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 360f, 180f);
            rotate.setDuration(300);
            rotate.start();
        }

        @Override
        public final void animateCollapse() {
            // The reverse turn, back to 360 degrees, which is the resting angle of a collapsed
            // group.
            ObjectAnimator rotate = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 180f, 360f);
            rotate.setDuration(300);
            rotate.start();
        }
    }

    public final class ChildViewHolder extends CheckableChildViewHolder {

        ImageView thumbnail;
        CheckBox checkBox;

        ChildViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.l6);
            checkBox = itemView.findViewById(R.id.dn);
            // The checkbox and the whole row share this holder as their click listener; onClick
            // tells them apart by view.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public final Checkable getCheckable() {
            return checkBox;
        }

        @Override
        public final void onClick(View v) {
            // Checkbox clicks go to the base holder. Clicks anywhere else on the row report the
            // photo and leave the selection unchanged.
            if (checkBox == v) {
                super.onClick(v);
            } else {
                if (listener != null) {
                    // The adapter position is unflattened to find the group and the child's index
                    // within it.
                    ExpandableListPosition pos = expandableList.getUnflattenedPosition(getAdapterPosition());
                    if (listener != null) {
                        RecycledPhoto photo = (RecycledPhoto) SimilarPhotoGroupAdapter.this.expandableList.getExpandableGroup(pos).items.get(pos.childPos);
                        listener.onPhotoClick(photo);
                    }
                }
            }
        }
    }

    /**
     * onSelectionChanged is called after each change this adapter makes to selectedPhotos.
     * onPhotoClick is called for a row tap outside the checkbox.
     */
    public interface SelectionListener {
        void onSelectionChanged();

        void onPhotoClick(RecycledPhoto photo);
    }
}
