/*
 * Binds groups of recycled files to an expandable recycler list. The selection is held in one
 * adapter-wide set, selectedFiles, instead of in the groups. Child check changes reach
 * onChildCheckChanged and group check box taps reach GroupViewHolder.onClick. Each one adds files
 * to or removes files from selectedFiles, rebinds the affected rows so check boxes and group
 * tri-states are read again from the set, and calls listener.onSelectionChanged. Tapping a file
 * row outside its check box reports that file through listener.onFileClicked. No size total is
 * kept.
 */
package com.alsato.boost.whatsappcleaner.ui.adapter;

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
import com.alsato.boost.common.expandablecheckrecyclerview.ExpandableRecyclerAdapter;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.CheckChangeListener;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.view.CheckBox;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.model.RecycledFileGroup;
import com.welvelix.common.ui.view.PartialCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RecycledFileAdapter extends ExpandableRecyclerAdapter
        implements CheckChangeListener {

    /**
     * Every bind reads checked states from this public set, so changes made to it directly show
     * after the next rebind.
     */
    public Set<RecycledFile> selectedFiles = new HashSet<>();

    /**
     * Optional; every use checks it for null.
     */
    public SelectionListener listener;


    public RecycledFileAdapter(List groups) {
        super(groups);
        // Ids come from getItemId, which builds them from the group and child indices.
        setHasStableIds(true);
        // Routes the base adapter's child check changes to onChildCheckChanged below.
        checkChangeListener = this;
    }

    @Override
    public void onBindChildViewHolder(ExpandableChildViewHolder holder, CheckedExpandableGroup group, int childIndex) {
        FileViewHolder screenholder = (FileViewHolder) holder;
        RecycledFile recycledFile = (RecycledFile) group.children.get(
                childIndex);

        Context context = screenholder.itemView.getContext();
        // Types 1 and 2 show the recycled file itself, the others a fixed icon
        switch (recycledFile.type) {
            case 1:
            case 2:
                ((AppRequestManager) Glide.with(screenholder.itemView.getContext()))
                        .load(RecycleBinPaths.getWhatsappRecycleFile(context, recycledFile.uuid))
                        .into(screenholder.iconView);
                break;
            case 3:
                ((AppRequestManager) Glide.with(screenholder.itemView.getContext()))
                        .load(Integer.valueOf(R.drawable.h4))
                        .into(screenholder.iconView);
                break;
            case 4:
                ((AppRequestManager) Glide.with(screenholder.itemView.getContext()))
                        .load(Integer.valueOf(R.drawable.g3))
                        .into(screenholder.iconView);
                break;
            case 5:
                ((AppRequestManager) Glide.with(screenholder.itemView.getContext()))
                        .load(Integer.valueOf(R.drawable.g6))
                        .into(screenholder.iconView);
                break;
        }
        // Only type 1 shows the status view. Type 2 shares its thumbnail but hides the status
        // view.
        if (recycledFile.type == 1) {
            screenholder.statusView.setVisibility(View.VISIBLE);
        } else {
            screenholder.statusView.setVisibility(View.GONE);
        }

        // The check box is always set from selectedFiles, so a recycled holder never keeps the
        // previous row's state.
        boolean itemChecked = selectedFiles.contains(recycledFile);
        screenholder.checkBox.setChecked(itemChecked);
    }

    @Override
    public void onBindGroupViewHolder(ExpandableGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        // Only the first row of the list hides its divider.
        groupViewHolder.dividerView.setVisibility(flatPosition == 0 ? View.GONE : View.VISIBLE);
        // These rotations match the end values of the expand and collapse animations.
        if(isGroupExpanded(group)) {
            groupViewHolder.arrowView.setRotation(180);
        } else {
            groupViewHolder.arrowView.setRotation(360);
        }

        Context context = groupViewHolder.itemView.getContext();
        RecycledFileGroup junkGroup = (RecycledFileGroup) group;
        int fileCount = junkGroup.fileCount;
        // The title color switches at three files. Example: a count of 3 takes color jp, and a
        // count of 4 takes hu.
        if(fileCount <= 3) {
            groupViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.jp));
        } else {
            groupViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.hu));
        }
        // The count comes from the group's fileCount field, not from its children list.
        groupViewHolder.titleText.setText(context.getString(R.string.q1, fileCount));

        // Stops once both a selected and an unselected file are seen. A group with no children
        // stays allChecked and shows state 1.
        boolean allChecked = true;
        boolean someChecked = false;
        for(RecycledFile file : (List<RecycledFile>) group.children) {
            if(!selectedFiles.contains(file)) {
                allChecked = false;
            } else {
                someChecked = true;
            }
            if(!allChecked && someChecked) {
                break;
            }
        }
        // Check states: 1 all checked, 3 partly checked, 2 unchecked
        if (allChecked) {
            groupViewHolder.checkBox.setCheckState(1);
        } else if (someChecked){
            groupViewHolder.checkBox.setCheckState(3);
        } else {
            groupViewHolder.checkBox.setCheckState(2);
        }
    }

    @Override
    public ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.f3, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.g1, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onChildCheckChanged(boolean wasChecked, CheckedExpandableGroup group, int childIndex) {
        // childIndex must be a valid index into the group's children.
        RecycledFile junkItem = (RecycledFile) group.children.get(childIndex);

        // When wasChecked is false, the file is added to the set. Otherwise it is removed.
        if (!wasChecked) {
            selectedFiles.add(junkItem);
        } else {
            selectedFiles.remove(junkItem);
        }
        // Rebinds the group row so its tri-state box follows the new child selection.
        notifyItemChanged(expandableList.getFlattenedGroupIndex(group));

        if(listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * View type 2 marks a group row. Any exception from getItemViewType yields false instead of
     * propagating.
     */
    public final boolean isGroupPosition(int position) {
        boolean isGroupPosition = false;
        try{
            int type = getItemViewType(position);
            if(type == 2) {
                isGroupPosition = true;
            }
        }catch (Exception ignored){
        }
        return isGroupPosition;
    }

    @Override
    public long getItemId(int flatPosition) {
        ExpandableListPosition position = expandableList.getExpandableListPosition(flatPosition);
        if(position.type == 2) {
            return ("group://" + position.groupIndex).hashCode();
        } else {
            return ("child://" + position.groupIndex + "/" + position.childIndex).hashCode();
        }
    }

    /**
     * Callback to the host: onSelectionChanged after every change to selectedFiles, and
     * onFileClicked when a file row is tapped.
     */
    public interface SelectionListener {
        void onSelectionChanged();
        void onFileClicked(RecycledFile file);
    }

    public final class FileViewHolder extends ExpandableChildViewHolder {
        ImageView iconView;
        ImageView statusView;
        CheckBox checkBox;

        FileViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.l6);
            statusView = itemView.findViewById(R.id.l1);
            checkBox = itemView.findViewById(R.id.dn);

            // The check box and the whole row both go to this holder's onClick, which tells them
            // apart by view.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public Checkable getCheckable() {
            return checkBox;
        }

        @Override
        public void onClick(View v) {
            if(checkBox == v) {
                super.onClick(v);
                return;
            }
            if(listener != null) {
                // Resolves the adapter position to its group and child, then passes that file to
                // onFileClicked.
                ExpandableListPosition position = expandableList.getExpandableListPosition(getAdapterPosition());
                ExpandableGroup group = expandableList.getExpandableGroup(position);
                listener.onFileClicked((RecycledFile) group.children.get(position.childIndex));
            }
        }
    }

    public final class GroupViewHolder extends ExpandableGroupViewHolder {
        TextView titleText;
        PartialCheckBox checkBox;
        ImageView arrowView;
        View dividerView;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.zs);
            checkBox = itemView.findViewById(R.id.pu);
            arrowView = itemView.findViewById(R.id.j1);
            dividerView = itemView.findViewById(R.id.a3n);

            // The check box is wired to this holder's onClick, which handles it itself and does
            // not call super.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void animateExpand() {
            // Turns the arrow from 360 to 180 degrees over 300 ms, ending at the rotation bound
            // for an expanded group.
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 360, 180);
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void animateCollapse() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 180, 360);
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void onClick(View v) {
            if (checkBox == v) {
                int checkState = checkBox.getCheckState();
                // Only a fully checked group gets unchecked, any other state checks all
                if (checkState != 3 && checkState != 2) {
                    // The box is updated before the set, so the new state shows even if the
                    // position does not resolve to a group.
                    checkBox.setCheckState(2);
                    int gpPosChecked = getAdapterPosition();
                    ExpandableListPosition posChecked = expandableList.getExpandableListPosition(gpPosChecked);
                    if (posChecked.type == 2) {
                        ExpandableGroup groupChecked = expandableList.getExpandableGroup(posChecked);
                        List<RecycledFile> files = (List<RecycledFile>) groupChecked.children;
                        // removeAll and addAll need no per-file checks, because a set ignores
                        // duplicate additions and the removal of missing entries.
                        selectedFiles.removeAll(files);
                        // Child rows start right after the group row. Rebinding them refreshes
                        // each child's check box.
                        int pos = gpPosChecked + 1;
                        notifyItemRangeChanged(pos, pos + files.size());
                        if(listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                } else {
                    checkBox.setCheckState(1);
                    int gpPosClicked = getAdapterPosition();
                    ExpandableListPosition posClicked = expandableList.getExpandableListPosition(gpPosClicked);
                    if (posClicked.type == 2) {
                        ExpandableGroup groupClicked = expandableList.getExpandableGroup(posClicked);
                        List<RecycledFile> files = (List<RecycledFile>) groupClicked.children;
                        selectedFiles.addAll(files);
                        int pos = gpPosClicked + 1;
                        notifyItemRangeChanged(pos, pos + files.size());
                        if(listener != null) {
                            listener.onSelectionChanged();
                        }
                    }
                }
                return;
            }
            // Taps on any other view go to the base group holder.
            super.onClick(v);
        }
    }
}
