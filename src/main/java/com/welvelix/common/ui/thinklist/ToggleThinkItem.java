package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvelix.common.ui.R;

/**
 * A settings row with a title, an optional comment and a switch. A click asks the listener whether
 * the switch may change (with its current state); if so it flips and the listener is told the new
 * state.
 */
public class ToggleThinkItem extends ThinkItem implements View.OnClickListener {

    private final TextView titleView;
    private final TextView commentView;
    private final ThinkToggleButton toggleButton;
    private final String title;
    private OnToggleButtonClickListener toggleButtonClickListener;

    public ToggleThinkItem(Context context, int thinkItemId, String title, boolean on) {
        super(context, thinkItemId);
        titleView = findViewById(R.id.tv_think_item_title);
        commentView = findViewById(R.id.tv_think_item_comment);
        toggleButton = findViewById(R.id.tb_think_item_toggle);
        this.title = title;
        titleView.setText(title);
        setToggleButtonStatus(on);
        setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_toggle;
    }

    @Override
    public void refreshTitle() {
        titleView.setText(title);
    }

    public void setToggleButtonClickListener(OnToggleButtonClickListener listener) {
        toggleButtonClickListener = listener;
    }

    public void setToggleButtonStatus(boolean on) {
        if (on) {
            toggleButton.turnOn(false);
        } else {
            toggleButton.turnOff(false);
        }
    }

    public boolean getToggleButtonStatus() {
        return toggleButton.isOn;
    }

    public void setComment(String comment) {
        commentView.setText(comment);
        commentView.setVisibility(comment == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        boolean on = toggleButton.isOn;
        if (toggleButtonClickListener != null && !toggleButtonClickListener.onToggleButtonClicked(getThinkItemId(), on)) {
            return;
        }
        setToggleButtonStatus(!on);
        if (toggleButtonClickListener != null) {
            toggleButtonClickListener.onToggleButtonSwitched(getThinkItemId(), !on);
        }
    }

    /**
     * Screens implement the two hooks under several names; each default hands on to the next name,
     * so overriding any one name of a hook is enough. The first hook gets the current state and
     * answers whether the switch may change; the second gets the new state.
     */
    public interface OnToggleButtonClickListener {

        default boolean onToggleButtonClicked(int id, boolean isOn) {
            return onToggleButtonClick(id, isOn);
        }

        default boolean onToggleButtonClick(int id, boolean isOn) {
            return shouldToggle(id, isOn);
        }

        default boolean shouldToggle(int id, boolean isOn) {
            return onToggleButtonClicking(id, isOn);
        }

        default boolean onToggleButtonClicking(int id, boolean isOn) {
            return onToggleClick(id, isOn);
        }

        default boolean onToggleClick(int id, boolean isOn) {
            return onToggleRequested(id, isOn);
        }

        default boolean onToggleRequested(int id, boolean isOn) {
            return interceptToggleButtonClick(id, isOn);
        }

        default boolean interceptToggleButtonClick(int id, boolean isOn) {
            return true;
        }

        default void onToggleButtonSwitched(int id, boolean isOn) {
            onToggleStateChanged(id, isOn);
        }

        default void onToggleStateChanged(int id, boolean isOn) {
            onToggleChanged(id, isOn);
        }

        default void onToggleChanged(int id, boolean isOn) {
            onToggle(id, isOn);
        }

        default void onToggle(int id, boolean isOn) {
            onToggled(id, isOn);
        }

        default void onToggled(int id, boolean isOn) {
        }
    }
}
