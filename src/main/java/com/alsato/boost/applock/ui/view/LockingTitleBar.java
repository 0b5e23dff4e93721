/*
 * A title bar that shows an app icon and name, plus a more button that opens a drop-down menu. The
 * menu's content view is inflated once at construction, and callers fill it through addPopupItem.
 * The popup window is created on the first tap and reused after that.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsato.boost.prime.R;

public class LockingTitleBar extends FrameLayout {

    private ImageView iconView;
    private TextView nameTextView;
    ViewGroup popupContentView;
    DropDownPopup popupWindow;
    ImageView moreButton;
    private View appIconNameView;
    private View alsaToIconView;

    public LockingTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public LockingTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LockingTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.k_, this, true);
        iconView = v.findViewById(R.id.k9);
        moreButton = v.findViewById(R.id.ku);
        // Inflated with this view as the parent only for layout params and not attached. It
        // becomes the popup's content and holds the R.id.q2 item container.
        popupContentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.io, this, false);

        appIconNameView = v.findViewById(R.id.ml);
        alsaToIconView = v.findViewById(R.id.nu);
        nameTextView = v.findViewById(R.id.a08);

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the popup is showing does nothing. Because the popup is focusable
                // and outside-touchable, a touch outside it dismisses it.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    if (popupWindow == null) {
                        popupWindow = new DropDownPopup(popupContentView);
                    }
                    popupWindow.showAsDropDown(moreButton);
                }
            }
        });
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setAppName(CharSequence name) {
        nameTextView.setText(name);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    /**
     * Items go into the same content view instance that the popup uses, so they can be added
     * before or after the first show.
     */
    public final void addPopupItem(View itemView) {
        LinearLayout linearLayout = popupContentView.findViewById(R.id.q2);
        linearLayout.addView(itemView);
    }

    /**
     * Before the first tap no popup exists, so this does nothing.
     */
    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public View getAppIconNameView() {
        return appIconNameView;
    }

    public View getAlsaToIconView() {
        return alsaToIconView;
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public final class DropDownPopup extends PopupWindow {

        DropDownPopup(View contentView) {
            super(contentView);
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // getResources comes from the enclosing LockingTitleBar, since this inner class has no
            // resources of its own. The background also lets older platform versions dismiss the
            // popup on outside touches.
            setBackgroundDrawable(getResources().getDrawable(R.drawable.qk));
            setContentView(contentView);
        }

    }
}
