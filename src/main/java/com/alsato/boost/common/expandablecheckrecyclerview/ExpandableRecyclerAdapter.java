package com.alsato.boost.common.expandablecheckrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.expandablecheckrecyclerview.listeners.CheckChangeListener;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over expandable groups whose children have check boxes. Group rows have
 * view type 2 (ExpandableListPosition.GROUP), child rows 1. Subclasses bind through
 * onBind...ViewHolder or bind...ViewHolder, and hear child check taps through checkChangeListener
 * or childCheckListener (the same listener under the two names).
 */
public abstract class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ExpandableGroupViewHolder.OnGroupClickListener,
        CheckableChildViewHolder.OnChildCheckClickListener {

    public ExpandableList expandableList;
    public CheckChangeListener checkChangeListener;
    public OnChildCheckChangedListener childCheckListener;

    public ExpandableRecyclerAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract CheckableChildViewHolder onCreateChildViewHolder(ViewGroup parent);

    public void onBindGroupViewHolder(ExpandableGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
    }

    public void bindGroupViewHolder(ExpandableGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        onBindGroupViewHolder(holder, flatPosition, group);
    }

    public void onBindChildViewHolder(ExpandableChildViewHolder holder, CheckedExpandableGroup group, int childIndex) {
    }

    public void bindChildViewHolder(CheckableChildViewHolder holder, CheckedExpandableGroup group, int childIndex) {
        if (holder instanceof ExpandableChildViewHolder) {
            onBindChildViewHolder((ExpandableChildViewHolder) holder, group, childIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ExpandableListPosition.GROUP) {
            ExpandableGroupViewHolder holder = onCreateGroupViewHolder(parent);
            holder.groupClickListener = this;
            return holder;
        }
        CheckableChildViewHolder holder = onCreateChildViewHolder(parent);
        holder.childCheckClickListener = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getExpandableListPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            bindGroupViewHolder((ExpandableGroupViewHolder) holder, position, group);
        } else {
            bindChildViewHolder((CheckableChildViewHolder) holder, (CheckedExpandableGroup) group, listPos.childIndex);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getExpandableListPosition(position).type;
    }

    @Override
    public void onChildCheckClicked(boolean wasChecked, int flatPos) {
        OnChildCheckChangedListener listener = checkChangeListener != null ? checkChangeListener : childCheckListener;
        if (listener == null || flatPos == RecyclerView.NO_POSITION) {
            return;
        }
        ExpandableListPosition listPos = expandableList.getExpandableListPosition(flatPos);
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.getExpandableGroup(listPos);
        listener.onChildCheckChanged(wasChecked, group, listPos.childIndex);
    }

    /** Toggles the group at a flat position and returns whether it is now expanded. */
    @Override
    public boolean onGroupClick(int flatPos) {
        if (flatPos == RecyclerView.NO_POSITION) {
            return false;
        }
        return toggleGroup(flatPos);
    }

    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition listPos = expandableList.getExpandableListPosition(flatPos);
        boolean expanded = expandableList.expandedGroupIndexes[listPos.groupIndex];
        setGroupExpanded(listPos.groupIndex, !expanded);
        return !expanded;
    }

    public boolean isGroupExpanded(int flatPos) {
        ExpandableListPosition listPos = expandableList.getExpandableListPosition(flatPos);
        return expandableList.expandedGroupIndexes[listPos.groupIndex];
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandableList.expandedGroupIndexes[expandableList.groups.indexOf(group)];
    }

    public boolean isExpanded(ExpandableGroup group) {
        return isGroupExpanded(group);
    }

    public void expandGroup(int flatPos) {
        ExpandableListPosition listPos = expandableList.getExpandableListPosition(flatPos);
        setGroupExpanded(listPos.groupIndex, true);
    }

    public void expandGroup(ExpandableGroup group) {
        setGroupExpanded(expandableList.groups.indexOf(group), true);
    }

    private void setGroupExpanded(int groupIndex, boolean expanded) {
        if (expandableList.expandedGroupIndexes[groupIndex] == expanded) {
            return;
        }
        expandableList.expandedGroupIndexes[groupIndex] = expanded;
        int groupFlatPos = expandableList.getFlattenedGroupIndex(groupIndex);
        int childCount = expandableList.groups.get(groupIndex).getItemCount();
        notifyItemChanged(groupFlatPos);
        if (expanded) {
            notifyItemRangeInserted(groupFlatPos + 1, childCount);
        } else {
            notifyItemRangeRemoved(groupFlatPos + 1, childCount);
        }
    }
}
