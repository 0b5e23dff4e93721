package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.welvelix.common.ui.view.PartialCheckBox;

/**
 * A PartialCheckBox that child rows can toggle as a Checkable: checked is state 1, unchecked 2.
 */
public class JunkCleanPartialCheckBox extends PartialCheckBox implements Checkable {

    public JunkCleanPartialCheckBox(Context context) {
        super(context);
    }

    public JunkCleanPartialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JunkCleanPartialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        setCheckState(checked ? PARTIAL_CHECK_STATE_CHECKED : PARTIAL_CHECK_STATE_UNCHECKED);
    }

    @Override
    public boolean isChecked() {
        return getCheckState() == PARTIAL_CHECK_STATE_CHECKED;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
