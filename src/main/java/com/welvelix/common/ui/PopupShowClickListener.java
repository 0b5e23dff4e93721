/*
 * Forwards a click on the anchor view to ActionPopup.show(), so the popup can serve directly as
 * that view's click listener.
 */
package com.welvelix.common.ui;

import android.view.View;

/**
 * 转接靠在anchor view上的click事件，简化显示actionpopup的步骤。
 */
public final class PopupShowClickListener implements View.OnClickListener {

    final ActionPopup popup;
    public PopupShowClickListener(ActionPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.show();
    }
}
