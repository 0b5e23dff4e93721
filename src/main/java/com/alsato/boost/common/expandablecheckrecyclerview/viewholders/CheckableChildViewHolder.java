package com.alsato.boost.common.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A child row with a check box. onClick toggles the box and reports the state it had before the
 * tap, with the flat position, to the adapter.
 */
public abstract class CheckableChildViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /** Receives child check taps: wasChecked is the state before the toggle. */
    public interface OnChildCheckClickListener {
        void onChildCheckClicked(boolean wasChecked, int flatPos);
    }

    public OnChildCheckClickListener childCheckClickListener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
    }

    public abstract Checkable getCheckable();

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        boolean wasChecked = checkable.isChecked();
        checkable.toggle();
        if (childCheckClickListener != null) {
            childCheckClickListener.onChildCheckClicked(wasChecked, getAdapterPosition());
        }
    }
}
