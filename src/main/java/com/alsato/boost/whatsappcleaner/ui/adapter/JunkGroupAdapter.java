/*
 * Binds groups of junk files to an expandable recycler list, with a tri-state check box per group
 * and a check image per file. The selection lives in each group's selectedItems, and a running
 * byte total of the selected files lives in totalSize. Child check changes arrive through
 * onChildCheckChanged and group check box taps through JunkGroupViewHolder.onClick. Both update
 * selectedItems and totalSize, rebind the affected rows and report the new total to listener.
 * recalculateTotalSize rebuilds the total from scratch, which resyncs it when selections change
 * outside this adapter.
 */
package com.alsato.boost.whatsappcleaner.ui.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.expandablecheckrecyclerview.ExpandableRecyclerAdapter;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.CheckChangeListener;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.alsato.boost.whatsappcleaner.ui.CheckableImageView;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.FileSizeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunkGroupAdapter extends ExpandableRecyclerAdapter
        implements CheckChangeListener, ThinkRecyclerView.EmptyChecker {
    private static final ThinkLog LOG = ThinkLog.getLogger(JunkGroupAdapter.class);
    /**
     * Sum of the sizes of every selected file across all groups. The check handlers adjust it step
     * by step, and recalculateTotalSize rebuilds it.
     */
    private long totalSize = 0;
    /**
     * Public and assigned by the caller after construction. Every use checks it for null, so the
     * adapter works without one.
     */
    public JunkActionListener listener;
    /**
     * Passed through to onJunkItemClicked. When it is 2, bound child rows hide their status view.
     */
    private int mode;
    private Activity activity;

    public JunkGroupAdapter(Activity activity, List<JunkGroup> groups, int mode) {
        super(groups);
        this.activity = activity;
        this.mode = mode;
        // Routes the base adapter's child check changes to onChildCheckChanged below.
        checkChangeListener = this;
        // Ids come from getItemId, which builds them from the group and child indices.
        setHasStableIds(true);
        // Runs before any listener can be attached, so here it only seeds totalSize from the
        // selections the groups already hold.
        recalculateTotalSize();
    }

    @Override
    public final void onBindChildViewHolder(ExpandableChildViewHolder holder, CheckedExpandableGroup group, int i) {
        JunkItemViewHolder itemViewHolder = (JunkItemViewHolder) holder;
        JunkFile junkItem = (JunkFile) group.children.get(i);

        JunkGroup junkGroup = (JunkGroup) group;
        ((AppRequestManager) Glide.with(activity)).load(junkItem.file).dontAnimate().into(itemViewHolder.iconView);
        itemViewHolder.sizeView.setText(FileSizeUtils.formatSize(junkItem.size));

        if(mode == 2) {
            itemViewHolder.statusView.setVisibility(View.GONE);
        } else {
            itemViewHolder.statusView.setVisibility(View.VISIBLE);
        }

        // The check image is always set from the model, so a recycled holder never keeps the
        // previous row's state.
        boolean contains = junkGroup.selectedItems.contains(junkItem);
        itemViewHolder.checkBox.setChecked(contains);
    }

    @Override
    public final void onBindGroupViewHolder(ExpandableGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        JunkGroupViewHolder groupViewHolder = (JunkGroupViewHolder) holder;
        JunkGroup junkGroup = (JunkGroup) group;

        // Flat position 0 is the first row of the list, so only that row hides its divider.
        if(flatPosition == 0) {
            groupViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            groupViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        // These rotations match the end values of animateExpand and animateCollapse, so a rebound
        // row shows the arrow where the animation left it.
        if(isGroupExpanded(group)) {
            groupViewHolder.arrowView.setRotation(180);
        } else {
            groupViewHolder.arrowView.setRotation(360);
        }
        if(TextUtils.isEmpty(junkGroup.title)) {
            groupViewHolder.titleText.setText("");
        } else {
            groupViewHolder.titleText.setText(junkGroup.title);
        }

        // Scans the children until both a selected and an unselected file have been seen. Example:
        // with a and c selected out of [a, b, c], the scan stops at b with allChecked false and
        // someChecked true, which gives state 3. A group with no children stays allChecked and
        // shows state 1.
        boolean allChecked = true;
        boolean someChecked = false;
        for(JunkFile file : (List<JunkFile>) group.children) {
            if(!junkGroup.selectedItems.contains(file)) {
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
    public final ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.g7, parent, false);
        return new JunkItemViewHolder(view);
    }

    @Override
    public final ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ko, parent, false);
        return new JunkGroupViewHolder(view);
    }

    @Override
    public final void onChildCheckChanged(boolean wasChecked, CheckedExpandableGroup group, int childIndex) {
        // A negative index returns early, leaving the selection and the total untouched.
        if(childIndex < 0) {
            return;
        }
        JunkFile junkItem = (JunkFile) group.children.get(childIndex);
        JunkGroup junkGroup = (JunkGroup) group;

        // When wasChecked is false, the file is selected and its size added. Otherwise it is
        // deselected and its size subtracted.
        if (!wasChecked) {
            junkGroup.selectItem(junkItem);
            totalSize += junkItem.size;
        } else {
            junkGroup.deselectItem(junkItem);
            totalSize -= junkItem.size;
        }
        // Rebinds the group row so its tri-state box follows the new child selection.
        notifyItemChanged(expandableList.getFlattenedGroupIndex(group));

        if(listener != null) {
            listener.onTotalSizeChanged(totalSize);
        }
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
     * The bound getItemCount is read again on every pass, so rows added by an expansion are
     * visited too.
     */
    public final void expandAllGroups() {
        for (int i = 0; i < getItemCount(); ++i) {
            if (!isGroupExpanded(i)) {
                expandGroup(i);
            }
        }
    }

    /**
     * View type 2 marks a group row, as in getItemId. Any exception from getItemViewType, such as
     * for a position outside the list, yields false instead of propagating.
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

    /**
     * Builds a new set on each call from the selected files of all groups. A file that is selected
     * in two groups and equal by equals appears once.
     */
    public final Set<JunkFile> getAllJunkItems() {
        Set<JunkFile> returnSet = new HashSet<>();
        for(ExpandableGroup group : expandableList.groups) {
            JunkGroup junkGroup = (JunkGroup) group;
            returnSet.addAll(junkGroup.selectedItems);
        }
        return returnSet;
    }

    /**
     * Resets the total and sums the selected file sizes of every group, then reports the result.
     * This drops any drift in the step-by-step total.
     */
    public final void recalculateTotalSize() {
        totalSize = 0;
        for (ExpandableGroup group : expandableList.groups) {
            JunkGroup junkGroup = (JunkGroup) group;
            for(JunkFile file : junkGroup.selectedItems) {
                totalSize += file.size;
            }
        }
        if(listener != null) {
            listener.onTotalSizeChanged(totalSize);
        }
    }

    @Override
    public final boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Callback to the host: onJunkItemClicked for a tapped file row, and onTotalSizeChanged after
     * any change to the selected byte total.
     */
    public interface JunkActionListener {
        void onJunkItemClicked(int mode, JunkGroup group, JunkFile file, int groupIndex, int childIndex);
        void onTotalSizeChanged(long totalSize);
    }

    public final class JunkGroupViewHolder extends ExpandableGroupViewHolder {
        TextView titleText;
        PartialCheckBox checkBox;
        ImageView arrowView;
        View  dividerView;

        JunkGroupViewHolder(View itemView) {
            super(itemView);
            arrowView = itemView.findViewById(R.id.j1);
            titleText = itemView.findViewById(R.id.a21);
            dividerView = itemView.findViewById(R.id.a3g);
            checkBox = itemView.findViewById(R.id.dn);

            // The check box is wired to this holder's onClick, which handles it itself and does
            // not call super.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void animateExpand() {
            // Turns the arrow from 360 to 180 degrees over 300 ms, ending at the rotation
            // onBindGroupViewHolder sets for an expanded group.
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 360, 180);
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void animateCollapse() {
            // The reverse turn, ending at 360, which is the rotation bound for a collapsed group.
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, View.ROTATION, 180, 360);
            animator.setDuration(300);
            animator.start();
        }

        @Override
        public void onClick(View v) {
            if(checkBox == v) {
                int checkState = checkBox.getCheckState();
                // Only a fully checked group gets unchecked, any other state checks all
                if(checkState != 3 && checkState != 2) {
                    // The box is updated before the model, so the new state shows even if the
                    // position below does not resolve to a group.
                    checkBox.setCheckState(2);
                    int gpPosChecked = getAdapterPosition();
                    ExpandableListPosition posChecked = expandableList.getExpandableListPosition(gpPosChecked);
                    if (posChecked.type == 2) {
                        ExpandableGroup groupChecked = expandableList.getExpandableGroup(posChecked);
                        JunkGroup junkGroup = (JunkGroup) groupChecked;
                        List<JunkFile> files = (List<JunkFile>) groupChecked.children;
                        // Subtracts only files that are now selected, which keeps totalSize equal
                        // to the sum of selected sizes. Example: with sizes 10, 20 and 30 and only
                        // 30 selected, the total drops by 30.
                        for (JunkFile file : files) {
                            if (junkGroup.selectedItems.contains(file)) {
                                totalSize -= file.size;
                            }
                        }
                        junkGroup.deselectItems(files);
                        // Child rows start right after the group row. Rebinding them refreshes
                        // each child's check image.
                        int pos = gpPosChecked + 1;
                        notifyItemRangeChanged(pos, pos + files.size());
                        if (listener != null) {
                            listener.onTotalSizeChanged(totalSize);
                        }
                    }
                }else{
                    checkBox.setCheckState(1);
                    int gpPosClicked = getAdapterPosition();
                    ExpandableListPosition posClicked = expandableList.getExpandableListPosition(gpPosClicked);
                    if (posClicked.type == 2) {
                        ExpandableGroup groupClicked = expandableList.getExpandableGroup(posClicked);
                        JunkGroup junkGroup = (JunkGroup) groupClicked;
                        List<JunkFile> files = (List<JunkFile>) groupClicked.children;
                        // Adds only files not yet selected. Example: a partly checked group with
                        // 10 and 20 selected and 30 not selected raises the total by 30 alone.
                        for (JunkFile file : files) {
                            if (!junkGroup.selectedItems.contains(file)) {
                                totalSize += file.size;
                            }
                        }
                        junkGroup.selectItems(files);
                        int pos = gpPosClicked + 1;
                        notifyItemRangeChanged(pos, pos + files.size());
                        if (listener != null) {
                            listener.onTotalSizeChanged(totalSize);
                        }
                    }
                }
                return;
            }
            // Taps on any other view go to the base group holder.
            super.onClick(v);
        }
    }

    /**
     * Row for one file. A tap on the check image goes to the base check handling, and a tap on the
     * row reports the file to listener.
     */
    public final class JunkItemViewHolder extends ExpandableChildViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        ImageView iconView;
        ImageView statusView;
        TextView sizeView;
        CheckableImageView checkBox;

        JunkItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.kd);
            statusView = itemView.findViewById(R.id.l1);
            sizeView = itemView.findViewById(R.id.a1g);
            checkBox = itemView.findViewById(R.id.le);

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            // The row, its long press and the check image all go to this holder, which tells them
            // apart by view.
            checkBox.setOnClickListener(this);
        }

        /**
         * Gives the base child holder the check image it uses as this row's check state.
         */
        @Override
        public Checkable getCheckable() {
            return checkBox;
        }

        @Override
        public void onClick(View v) {
            // Taps on the check image are left to the base holder's check handling.
            if(checkBox == v) {
                super.onClick(v);
                return;
            }
            // Row taps are reported only when a listener is set. A position that resolves to a
            // group row is ignored.
            if (v == itemView && listener != null) {
                    ExpandableListPosition position = expandableList.getExpandableListPosition(getAdapterPosition());
                    if (position.type == 2) {
                        return;
                    }
                    ExpandableGroup group = expandableList.getExpandableGroup(position);
                    List<JunkFile> files = (List<JunkFile>) group.children;
                    // Passes the adapter's mode along with the group, the file and both indices,
                    // so the receiver does not have to look them up.
                    listener.onJunkItemClicked(mode, (JunkGroup) group, (JunkFile) files.get(position.childIndex), position.groupIndex, position.childIndex);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener != null) {
                ExpandableListPosition position = expandableList.getExpandableListPosition(getAdapterPosition());
                if (position.type == 2) {
                    return false;
                }
                ExpandableGroup group = expandableList.getExpandableGroup(position);
                List<JunkFile> files = (List<JunkFile>) group.children;
                // The item is only looked up; a long click triggers no action
                files.get(position.childIndex);
            }
            // The long click is never consumed.
            return false;
        }
    }
}
