/*
 * Drives an expandable, checkable list of junk files grouped into JunkGroup entries, keeping each
 * group's selectedItems set and the adapter's running totalSize of selected bytes in step. Child
 * rows show a file's name, size, a per-category icon and a two-state box. Group rows show a title,
 * an arrow turned by expansion state and a three-state box derived from how many of the group's
 * items are selected. Single-child toggles arrive in onChildCheckChanged, and whole-group toggles
 * are handled in GroupViewHolder.onClick; both change totalSize by the delta and report it through
 * ChildActionListener.onTotalSizeChanged, while recalculateTotalSize rebuilds it from scratch.
 */
package com.alsato.boost.whatsappcleaner.ui.adapter;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.expandablecheckrecyclerview.ExpandableRecyclerAdapter;
import com.alsato.boost.common.expandablecheckrecyclerview.listeners.CheckChangeListener;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableChildViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.viewholders.ExpandableGroupViewHolder;
import com.alsato.boost.common.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableListPosition;
import com.alsato.boost.junkclean.ui.view.JunkCleanPartialCheckBox;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunkGroupAdapter2 extends ExpandableRecyclerAdapter
        implements CheckChangeListener, ThinkRecyclerView.EmptyChecker {
    private static final ThinkLog logger = ThinkLog.getLogger(JunkGroupAdapter2.class);

    /**
     * Chooses the child icon (3, 5 or 4) and is passed back in onChildClick; any other value sets
     * no icon, so a recycled row keeps its previous image.
     */
    private int category;
    /**
     * Sum of the sizes of every selected file across all groups, kept by deltas; a selection
     * changed outside this adapter's paths leaves it stale until recalculateTotalSize runs.
     */
    private long totalSize = 0;

    /**
     * Optional and assigned after construction; every callback site checks it for null first.
     */
    public ChildActionListener listener;

    public interface ChildActionListener {
        void onChildClick(int category, JunkFile file);
        /**
         * Receives no file, and its return value becomes the long-click handler's "consumed"
         * result.
         */
        boolean onChildLongClick();
        void onTotalSizeChanged(long size);
    }

    public JunkGroupAdapter2(List<JunkGroup> groups, int category) {
        super(groups);
        this.category = category;
        // Registers the adapter to receive single-child check changes in onChildCheckChanged.
        this.checkChangeListener = this;
        // Row ids come from getItemId below.
        setHasStableIds(true);
        // Seeds totalSize from items already selected; the listener is still null here, so nothing
        // is reported until recalculateTotalSize is called again after the listener is set.
        recalculateTotalSize();
    }

    @Override
    public final void onBindChildViewHolder(ExpandableChildViewHolder holder,
                                            CheckedExpandableGroup group, int childIndex) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        JunkFile file = (JunkFile) group.items.get(childIndex);
        // The last child of a group hides its divider.
        if (childIndex == group.getItemCount() - 1) {
            childViewHolder.divider.setVisibility(View.GONE);
        } else {
            childViewHolder.divider.setVisibility(View.VISIBLE);
        }

        childViewHolder.nameText.setText(file.name);
        childViewHolder.sizeText.setText(FileSizeUtils.formatFileSize(file.size));

        if (category == 3) {
            childViewHolder.icon.setImageResource(R.drawable.h4);
        } else if (category == 5) {
            childViewHolder.icon.setImageResource(R.drawable.g6);
        } else if (category == 4) {
            childViewHolder.icon.setImageResource(R.drawable.g3);
        }

        JunkGroup junkGroup = (JunkGroup) group;
        // 1: checked, 2: unchecked
        if (junkGroup.selectedItems.contains(file)) {
            childViewHolder.checkBox.setCheckState(1);
        } else {
            childViewHolder.checkBox.setCheckState(2);
        }
    }

    @Override
    public final void onBindGroupViewHolder(ExpandableGroupViewHolder holder,
                                            int flatPosition, ExpandableGroup group) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        JunkGroup junkGroup = (JunkGroup) group;

        // Only the very first row, which is the first group, hides its divider.
        if (flatPosition == 0) {
            groupViewHolder.divider.setVisibility(View.GONE);
        } else {
            groupViewHolder.divider.setVisibility(View.VISIBLE);
        }

        // These angles match the end values of the expand and collapse animations, so a rebound
        // row looks the same as an animated one.
        if (isExpanded(group)) {
            groupViewHolder.arrowIcon.setRotation(180.0f);
        } else {
            groupViewHolder.arrowIcon.setRotation(360.0f);
        }

        if (TextUtils.isEmpty(junkGroup.title)) {
            groupViewHolder.titleText.setText("");
        } else {
            groupViewHolder.titleText.setText(junkGroup.title);
        }

        // Scans until both an unselected and a selected item are seen. For items A, B, C with only
        // B selected, A clears allSelected, B sets anySelected, the loop stops, and the box shows
        // state 3. An empty group never enters the loop and so shows as checked.
        boolean allSelected = true;
        boolean anySelected = false;
        for (Object obj : group.items) {
            JunkFile item = (JunkFile) obj;
            if (!junkGroup.selectedItems.contains(item)) {
                allSelected = false;
            } else {
                anySelected = true;
            }
            if (!allSelected && anySelected) {
                // Fast Forward
                break;
            }
        }

        // 1: checked, 2: unchecked, 3: partially checked
        if (allSelected) {
            groupViewHolder.checkBox.setCheckState(1);
        } else if (anySelected) {
            groupViewHolder.checkBox.setCheckState(3);
        } else {
            groupViewHolder.checkBox.setCheckState(2);
        }
    }

    @Override
    public final ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.g8, viewGroup, false);
        return new ChildViewHolder(view);
    }

    @Override
    public final ExpandableGroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ko, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    public final void onChildCheckChanged(boolean wasChecked,
                                          CheckedExpandableGroup group, int childIndex) {
        // A negative child index is ignored, leaving selection and totalSize untouched.
        if (childIndex < 0) {
            return;
        }

        JunkFile file = (JunkFile) group.items.get(childIndex);
        JunkGroup junkGroup = (JunkGroup) group;
        // A false wasChecked means the child is now checked. The selection and totalSize
        // are changed together, which keeps totalSize equal to the sum of the selected items.
        if (!wasChecked) {
            junkGroup.selectItem(file);
            totalSize += file.size;
        } else {
            junkGroup.deselectItem(file);
            totalSize -= file.size;
        }

        // Rebinds the parent group row so its three-state box reflects the new child selection.
        int position = expandableList.getFlattenedGroupIndex(group);
        notifyItemChanged(position);

        if (listener != null) {
            listener.onTotalSizeChanged(totalSize);
        }
    }

    @Override
    public long getItemId(int position) {
        ExpandableListPosition elp = expandableList.getUnflattenedPosition(position);
        String id;
        // Type 2 marks a group row
        if (elp.type == 2) {
            id = "group://" + elp.groupPos;
        } else {
            id = "child://" + elp.groupPos + "/" + elp.childPos;
        }
        return id.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        // Counts rows as reported by getItemCount.
        return getItemCount() == 0;
    }

    /**
     * Collects every group's selection into a new set, so the caller can change it without
     * touching the groups.
     */
    public final Set<JunkFile> getSelectedItems() {
        Set<JunkFile> selectedItems = new HashSet<>();
        for (ExpandableGroup expandableGroup : expandableList.groups) {
            JunkGroup junkGroup = (JunkGroup) expandableGroup;
            selectedItems.addAll(junkGroup.selectedItems);
        }
        return selectedItems;
    }

    /**
     * The bound getItemCount() is re-read on each pass, so it grows as groups expand and add rows.
     */
    public final void expandAllGroups() {
        for (int i = 0; i<getItemCount(); ++i) {
            if (!isGroupExpanded(i)) {
                toggleGroup(i);
            }
        }
    }

    /**
     * Call after selection is changed outside this adapter, or after setting the listener, to
     * resync totalSize and report it.
     */
    public final void recalculateTotalSize() {
        totalSize = 0;
        for (ExpandableGroup expandableGroup : expandableList.groups) {
            JunkGroup junkGroup = (JunkGroup) expandableGroup;
            for (JunkFile file : junkGroup.selectedItems) {
                totalSize += file.size;
            }
        }

        if (listener != null) {
            listener.onTotalSizeChanged(totalSize);
        }
    }

    public final class ChildViewHolder extends ExpandableChildViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        JunkCleanPartialCheckBox checkBox;
        View divider;

        ChildViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.kd);
            nameText = view.findViewById(R.id.a21);
            sizeText = view.findViewById(R.id.a1g);
            checkBox = view.findViewById(R.id.pv);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
            // The box gets the same handler as the row; onClick tells them apart by the view
            // passed in.
            checkBox.setOnClickListener(this);
            divider = view.findViewById(R.id.a3g);
        }

        @Override
        public final Checkable getCheckable() {
            return checkBox;
        }

        @Override
        public final void onClick(View v) {
            // Box clicks go to the base holder's handling; row clicks open the file.
            if (v == checkBox) {
                super.onClick(v);
                return;
            }

            if (v == itemView) {
                if (listener != null) {
                    // Maps the adapter position back to a group or child; type 2 is a group row,
                    // which has no file to open.
                    int position = getAdapterPosition();
                    ExpandableListPosition elp =
                            expandableList.getUnflattenedPosition(position);
                    if (elp.type == 2) {
                        return;
                    }

                    ExpandableGroup group = expandableList.getExpandableGroup(elp);
                    List<JunkFile> childList = group.items;
                    listener.onChildClick(category, childList.get(elp.childPos));
                }
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                ExpandableListPosition elp =
                        expandableList.getUnflattenedPosition(position);
                if (elp.type == 2) {
                    return false;
                }
                ExpandableGroup group = expandableList.getExpandableGroup(elp);
                List<JunkFile> childList = group.items;
                // Resolves the child but does not use it; the listener only decides whether the
                // long click is consumed.
                childList.get(elp.childPos);
                return listener.onChildLongClick();
            }
            return false;
        }
    }

    public final class GroupViewHolder extends ExpandableGroupViewHolder {
        ImageView arrowIcon;
        TextView titleText;
        View divider;
        PartialCheckBox checkBox;

        GroupViewHolder(View v) {
            super(v);
            arrowIcon = v.findViewById(R.id.j1);
            titleText = v.findViewById(R.id.a21);
            divider = v.findViewById(R.id.a3g);
            // This holder registers a click listener only on the box; every other click falls
            // through to super.onClick.
            checkBox = v.findViewById(R.id.dn);
            checkBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v == checkBox) {
                int checkState = checkBox.getCheckState();
                // Partial (3) or unchecked (2) selects the whole group; checked (1) clears it.
                if (checkState == 3 || checkState == 2) {
                    checkBox.setCheckState(1);

                    int position = getAdapterPosition();
                    ExpandableListPosition elp =
                            expandableList.getUnflattenedPosition(position);
                    if (elp.type == 2) {
                        ExpandableGroup group = expandableList.getExpandableGroup(elp);
                        JunkGroup junkGroup = (JunkGroup) group;

                        List<JunkFile> childList = group.items;
                        for (JunkFile file : childList) {
                            // Adds only files not yet selected, and must run before selectItems,
                            // after which all would match. For files of 10, 20 and 30 bytes with
                            // only 20 selected, totalSize rises by 40.
                            if (!junkGroup.selectedItems.contains(file)) {
                                totalSize += file.size;
                            }
                        }
                        junkGroup.selectItems(childList);
                        // Rebinds the rows below the group so the child boxes show the new state.
                        notifyItemRangeChanged(position + 1, position + 1 + childList.size());
                        if (listener != null) {
                            listener.onTotalSizeChanged(totalSize);
                        }
                    }
                } else {
                    checkBox.setCheckState(2);

                    int position = getAdapterPosition();
                    ExpandableListPosition elp =
                            expandableList.getUnflattenedPosition(position);
                    if (elp.type == 2) {
                        ExpandableGroup group = expandableList.getExpandableGroup(elp);
                        JunkGroup junkGroup = (JunkGroup) group;

                        List<JunkFile> childList = group.items;
                        for (JunkFile file : childList) {
                            // Subtracts only files that were selected, and must run before
                            // deselectItems clears them.
                            if (junkGroup.selectedItems.contains(file)) {
                                totalSize -= file.size;
                            }
                        }
                        junkGroup.deselectItems(childList);
                        notifyItemRangeChanged(position + 1, position + 1 + childList.size());
                        if (listener != null) {
                            listener.onTotalSizeChanged(totalSize);
                        }
                    }
                }
                return;
            }

            super.onClick(v);
        }

        @Override
        public final void expand() {
            int rotation;
            rotation = 360;

            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(arrowIcon, View.ROTATION,
                    new float[]{(float)rotation, (float)(rotation - 180)});
            rotateAnimator.setDuration(300);
            rotateAnimator.start();
        }

        @Override
        public final void collapse() {
            int rotation = 180;

            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(arrowIcon, View.ROTATION,
                    new float[]{(float)rotation, (float)(rotation + 180)});
            rotateAnimator.setDuration(300);
            rotateAnimator.start();
        }
    }
}
