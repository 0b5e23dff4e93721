/*
 * Shows a list of ActionItem entries as a drop-down anchored to a view and reports the tapped
 * entry through ItemSelectedListener. Callers fill items, optionally set the listener, then call
 * show(). show() uses the platform PopupMenu when usePopupMenu is set and the API level allows it;
 * otherwise it builds a PopupWindow from inflated layouts. Both paths read the same items, gravity
 * and anchor. popupWindow and popupMenu keep the most recent popup so that a row click on the
 * window path can dismiss it.
 */
package com.welvelix.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 类似于Pops menu（菜单）的展示效果。
 *
 */
public final class ActionPopup {

    private Context context;
    private View anchorView;
    public boolean usePopupMenu = true;

    /**
     * Must be set before show(). A null list makes show() return without doing anything, while an
     * empty list still builds a popup with no entries.
     */
    public List<ActionItem> items;
    /* package */ PopupWindow popupWindow;
    private int gravity = Gravity.END;
    /**
     * A value of zero or less leaves the outer layout's minimum width untouched in
     * showPopupWindow.
     */
    private int minWidth = -1;

    public ActionPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * Holds one entry. An iconResId of zero or less means no icon on the PopupWindow path, and the
     * PopupMenu path never reads the icon.
     */
    final public static class ActionItem {
        public int id;
        public String title;
        public int iconResId;

        public ActionItem() { }

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(ActionItem item);
    }

    public ItemSelectedListener itemSelectedListener;
    /* package */ PopupMenu popupMenu;

    public void show() {
        if (items == null) {
            return;
        }

        // PopupMenu exists from API 11; below that, or when usePopupMenu is false, the PopupWindow
        // path runs.
        if (usePopupMenu && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            showPopupMenu();
        } else {
            showPopupWindow();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showPopupMenu() {
        // Context context, View anchor, int gravity 这个构造方法只存在api19上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before API 19 there is no gravity constructor, so the gravity field has no effect on
            // this branch.
            popupMenu = new PopupMenu(context, anchorView);
        } else {
            popupMenu = new PopupMenu(context, anchorView, gravity);
        }
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            ActionItem item = items.get(i);
            // The loop index is the order value, so entries appear in list order, and item.id
            // becomes the menu item id returned on click.
            popupMenu.getMenu().add(Menu.NONE, item.id, i, item.title);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (itemSelectedListener != null) {
                    // The listener gets a new ActionItem holding only the id and title, not the
                    // instance from items, so iconResId is 0 and an identity comparison with the
                    // list fails.
                    ActionItem item = new ActionItem(menuItem.getItemId(), menuItem.getTitle().toString());
                    itemSelectedListener.onItemSelected(item);
                }
                return true;
            }
        });
        popupMenu.show();

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
    }

    private void showPopupWindow() {
        // Inflate the view from a predefined XML layout
        LinearLayout menuLayout = (LinearLayout) View.inflate(context, ThemeRes.layout.th_popup_actionbar, null);
        if (minWidth > 0) {
            menuLayout.setMinimumWidth(minWidth);
        }
        // Clears any children the inflated layout carries, so only the generated rows and dividers
        // remain.
        menuLayout.removeAllViewsInLayout();
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            // 每个项之间加分段线
            final ActionItem item = items.get(i);
            // Dividers go before every row except the first, so n items give n-1 dividers; for
            // example, 3 items give 2.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xffd7d7d7);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(ThemeRes.dimen.th_list_item_divider_height));
                divider.setLayoutParams(params);
                menuLayout.addView(divider);
            }
            LinearLayout menuItemlayout = (LinearLayout) View.inflate(context, ThemeRes.layout.th_popup_action_menu_item, null);
            menuItemlayout.setMinimumWidth(minWidth);
            ImageView ivIcon = (ImageView) menuItemlayout.findViewById(ThemeRes.id.iv_menu_item_icon);
            if (item.iconResId <= 0) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.iconResId);
                ivIcon.setColorFilter(context.getResources().getColor(ThemeRes.ColorResources.th_menu_front_color));
            }
            TextView tvName = (TextView) menuItemlayout.findViewById(ThemeRes.id.tv_menu_item_name);
            tvName.setText(item.title);
            menuItemlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(item);
                    }
                    // Closes whichever popup is still referenced. On this path the listener
                    // received the same ActionItem instance held in items. popupMenu is non-null
                    // only if an earlier show() took the PopupMenu path.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                }
            });
            menuLayout.addView(menuItemlayout);
        }
        // Calculating view dimensions
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Creating the PopupWindow
        int width = menuLayout.getMeasuredWidth();
        // The width comes from measuring the whole layout with UNSPECIFIED specs, so it is the
        // widest row plus padding, or the minimum width if that is larger.
        popupWindow = new PopupWindow(menuLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is set so that, together with setOutsideTouchable, touches outside
        // the window can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The y offset is the negated top-margin dimension, which pulls the window up over the
            // anchor by that amount. The gravity overload exists only from API 19.
            popupWindow.showAsDropDown(anchorView, 0, context.getResources().getDimensionPixelOffset(ThemeRes.dimen.th_menu_top_margin) * -1, gravity);
        } else {
            popupWindow.showAsDropDown(anchorView, 0, context.getResources().getDimensionPixelOffset(ThemeRes.dimen.th_menu_top_margin) * -1);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // These flags are set after the window is already shown, so update() is needed to apply
        // them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
}
