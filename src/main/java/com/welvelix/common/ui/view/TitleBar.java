package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The title bar of a screen. In View mode it shows the back arrow, the title and the buttons: items
 * with an icon as icon buttons up to the mode's visible count, the rest in an overflow menu. In
 * Search mode it shows a back arrow and a search field. Screens set it up through getConfigure()
 * and apply().
 */
public class TitleBar extends FrameLayout {

    public enum TitleMode {View, Search}

    /**
     * Other names screens give the title modes.
     */
    public static final class CloseMode {
        public static final TitleMode View = TitleMode.View;
    }

    public static final class ViewMode {
        public static final TitleMode View = TitleMode.View;
    }

    public static final class TextType {
        public static final TitleMode View = TitleMode.View;
    }

    /**
     * Where a title click landed.
     */
    public enum Anchor {Back}

    /**
     * What a title bar listener is told was clicked.
     */
    public enum Action {Back}

    private static final int DEFAULT_MAX_VISIBLE_BUTTONS = 3;

    private final Configure configure = new Configure();
    private TitleMode titleMode = TitleMode.View;
    private final Map<TitleMode, CharSequence> titles = new EnumMap<>(TitleMode.class);
    private final Map<TitleMode, Integer> maxVisibleButtons = new EnumMap<>(TitleMode.class);
    private List<? extends TitleButtonInfo> buttons = new ArrayList<>();
    private View.OnClickListener backListener;
    private OnNavButtonClickListener navListener;
    private OnTitleClickListener titleClickListener;
    private OnTitleBarListener titleBarListener;
    private View.OnClickListener searchBackListener;
    private OnSearchTextChangedListener searchTextChangedListener;
    private SearchCommitListener searchCommitListener;
    private OnTitleModeChangedListener titleModeChangedListener;
    private int titleColor;

    private final LinearLayout viewModeLayout;
    private final ImageView backView;
    private final TextView titleView;
    private final LinearLayout buttonsLayout;
    private final LinearLayout searchModeLayout;
    private final EditText searchEditText;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleColor = ContextCompat.getColor(context, R.color.white);
        setBackgroundColor(ContextCompat.getColor(context,
                ThemeUtils.resolveAttrResourceId(context, R.attr.colorPrimary, R.color.th_primary)));
        int height = dp(56);
        setMinimumHeight(height);

        viewModeLayout = new LinearLayout(context);
        viewModeLayout.setGravity(Gravity.CENTER_VERTICAL);
        backView = newIconView(R.drawable.abc_ic_ab_back_material);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        viewModeLayout.addView(backView, new LinearLayout.LayoutParams(height, height));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(dp(16), 0, dp(8), 0);
        viewModeLayout.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
        viewModeLayout.addView(buttonsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
        addView(viewModeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        searchModeLayout = new LinearLayout(context);
        searchModeLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView searchBackView = newIconView(R.drawable.abc_ic_ab_back_material);
        searchBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBackListener != null) {
                    searchBackListener.onClick(v);
                } else {
                    setTitleMode(TitleMode.View);
                }
            }
        });
        searchModeLayout.addView(searchBackView, new LinearLayout.LayoutParams(height, height));
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchTextChangedListener != null && titleMode == TitleMode.Search) {
                    searchTextChangedListener.onSearchTextChanged(s.toString());
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchCommitListener != null) {
                    searchCommitListener.onSearchCommitted(v.getText().toString());
                }
                return true;
            }
        });
        searchModeLayout.addView(searchEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(searchModeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        refresh();
    }

    public Configure getConfigure() {
        return configure;
    }

    public TitleMode getTitleMode() {
        return titleMode;
    }

    /**
     * Switches the bar between View and Search; a change is reported to the mode listener.
     */
    public void setTitleMode(TitleMode mode) {
        if (mode == titleMode) {
            return;
        }
        titleMode = mode;
        refresh();
        if (mode == TitleMode.Search) {
            searchEditText.requestFocus();
        }
        if (titleModeChangedListener != null) {
            titleModeChangedListener.onTitleModeChanged(mode);
        }
    }

    public void setSearchText(String text) {
        searchEditText.setText(text == null ? "" : text);
    }

    public static void applyBackgroundColor(TitleBar titleBar, int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * Rebuilds the bar from the configuration, e.g. after a button's visibility changed.
     */
    public void refresh() {
        boolean searching = titleMode == TitleMode.Search;
        viewModeLayout.setVisibility(searching ? GONE : VISIBLE);
        searchModeLayout.setVisibility(searching ? VISIBLE : GONE);

        boolean hasBack = backListener != null || navListener != null || titleClickListener != null
                || titleBarListener != null;
        backView.setVisibility(hasBack ? VISIBLE : GONE);
        titleView.setText(titles.get(titleMode));
        titleView.setTextColor(titleColor);
        searchEditText.setTextColor(titleColor);
        backView.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);

        buttonsLayout.removeAllViews();
        Integer max = maxVisibleButtons.get(titleMode);
        int maxVisible = max != null ? max : DEFAULT_MAX_VISIBLE_BUTTONS;
        final List<TitleButtonInfo> overflow = new ArrayList<>();
        final List<Integer> overflowPositions = new ArrayList<>();
        int shown = 0;
        for (int i = 0; i < buttons.size(); i++) {
            final TitleButtonInfo button = buttons.get(i);
            if (!button.visible) {
                continue;
            }
            if (button.icon == null || button.icon.drawableResId == 0 || shown >= maxVisible) {
                overflow.add(button);
                overflowPositions.add(i);
                continue;
            }
            shown++;
            final int position = i;
            FrameLayout frame = new FrameLayout(getContext());
            ImageView iconView = newIconView(button.icon.drawableResId);
            iconView.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
            iconView.setContentDescription(button.text != null ? button.text.getText(getContext()) : null);
            iconView.setEnabled(button.clickable);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchButtonClick(v, button, position);
                }
            });
            frame.addView(iconView, new LayoutParams(dp(48), dp(48)));
            if (button.actionButton != null) {
                View mark = new View(getContext());
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFFF3B30);
                mark.setBackground(dot);
                frame.addView(mark, new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
            }
            buttonsLayout.addView(frame);
        }
        if (!overflow.isEmpty()) {
            final ImageView moreView = newIconView(R.drawable.abc_ic_menu_overflow_material);
            moreView.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(getContext(), moreView);
                    for (int i = 0; i < overflow.size(); i++) {
                        TitleButtonInfo button = overflow.get(i);
                        menu.getMenu().add(0, i, i, button.text != null ? button.text.getText(getContext()) : "")
                                .setEnabled(button.clickable);
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            dispatchButtonClick(moreView, overflow.get(item.getItemId()),
                                    overflowPositions.get(item.getItemId()));
                            return true;
                        }
                    });
                    menu.show();
                }
            });
            buttonsLayout.addView(moreView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
    }

    public void update() {
        refresh();
    }

    public void refreshButtons() {
        refresh();
    }

    public void refreshMenuItems() {
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void dispatchButtonClick(View view, TitleButtonInfo button, int position) {
        if (button.clickable && button.listener != null) {
            ((OnTitleButtonClickListener<TitleButtonInfo>) button.listener).onTitleButtonClick(view, button, position);
        }
    }

    private void onBackClick(View view) {
        if (backListener != null) {
            backListener.onClick(view);
        }
        if (navListener != null) {
            navListener.onNavButtonClick(view);
        }
        if (titleClickListener != null) {
            titleClickListener.onTitleClick(Anchor.Back);
        }
        if (titleBarListener != null) {
            titleBarListener.onTabClick(Action.Back);
        }
    }

    private ImageView newIconView(int drawableResId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(drawableResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Chainable setup of the bar; apply() shows it. Screens call the same settings by several
     * names, so each setting answers to all of them.
     */
    public final class Configure {

        public Configure setTitle(TitleMode mode, int titleResId) {
            return setTitle(mode, getContext().getString(titleResId));
        }

        public Configure setTitle(TitleMode mode, String title) {
            titles.put(mode, title);
            return this;
        }

        public Configure setTitleName(TitleMode mode, int titleResId) {
            return setTitle(mode, titleResId);
        }

        public Configure setTitleName(TitleMode mode, String title) {
            return setTitle(mode, title);
        }

        public Configure setTitleText(TitleMode mode, int titleResId) {
            return setTitle(mode, titleResId);
        }

        public Configure setTitleText(TitleMode mode, String title) {
            return setTitle(mode, title);
        }

        public Configure setTitleMode(TitleMode mode, int titleResId) {
            return setTitle(mode, titleResId);
        }

        public Configure setTitleMode(TitleMode mode, String title) {
            return setTitle(mode, title);
        }

        public Configure configTitle(TitleMode mode, int titleResId) {
            return setTitle(mode, titleResId);
        }

        public Configure configTitle(TitleMode mode, String title) {
            return setTitle(mode, title);
        }

        public Configure setMode(TitleMode mode) {
            titleMode = mode;
            return this;
        }

        public Configure setTitleMode(TitleMode mode) {
            return setMode(mode);
        }

        public Configure setBackButtonClickListener(View.OnClickListener listener) {
            backListener = listener;
            return this;
        }

        public Configure setBackButtonListener(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure setBackClickListener(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure setOnBackClickListener(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure setBackButtonOnClickListener(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure setBackListener(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure showBackButton(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure configLeftButton(View.OnClickListener listener) {
            return setBackButtonClickListener(listener);
        }

        public Configure setNavButtonClickListener(OnNavButtonClickListener listener) {
            navListener = listener;
            return this;
        }

        public Configure setButtons(List<? extends TitleButtonInfo> buttonList) {
            buttons = buttonList != null ? buttonList : new ArrayList<TitleButtonInfo>();
            return this;
        }

        public Configure setRightButtons(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setTitleButtons(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setItems(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setButtonItems(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setMenuItems(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setButtonInfoList(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setRightButtonInfoList(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure configConfigButtons(List<? extends TitleButtonInfo> buttonList) {
            return setButtons(buttonList);
        }

        public Configure setSearchTextChangedListener(OnSearchTextChangedListener listener) {
            searchTextChangedListener = listener;
            return this;
        }

        public Configure setSearchBackClickListener(View.OnClickListener listener) {
            searchBackListener = listener;
            return this;
        }

        public Configure setSearchBackButtonClickListener(View.OnClickListener listener) {
            return setSearchBackClickListener(listener);
        }

        public Configure setSearchBackButtonListener(View.OnClickListener listener) {
            return setSearchBackClickListener(listener);
        }

        public Configure setSearchCommitListener(SearchCommitListener listener) {
            searchCommitListener = listener;
            return this;
        }

        public Configure setTitleModeChangedListener(OnTitleModeChangedListener listener) {
            titleModeChangedListener = listener;
            return this;
        }

        public Configure setOnTitleClickListener(OnTitleClickListener listener) {
            titleClickListener = listener;
            return this;
        }

        public Configure setTitleBarListener(OnTitleBarListener listener) {
            titleBarListener = listener;
            return this;
        }

        public Configure setBackgroundColor(int color) {
            TitleBar.this.setBackgroundColor(color);
            return this;
        }

        public Configure setTitleBackgroundColor(int color) {
            return setBackgroundColor(color);
        }

        /**
         * The style a theme gives the bar: its background color.
         */
        public Configure setStyle(int color) {
            return setBackgroundColor(color);
        }

        /**
         * Color of the title, the search text and the icons.
         */
        public Configure setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Configure setElevation(float elevation) {
            TitleBar.this.setElevation(elevation);
            return this;
        }

        public Configure setMaxVisibleButtonCount(TitleMode mode, int count) {
            maxVisibleButtons.put(mode, count);
            return this;
        }

        public Configure setMaxButtonCount(TitleMode mode, int count) {
            return setMaxVisibleButtonCount(mode, count);
        }

        public Configure setModeOption(TitleMode mode, int count) {
            return setMaxVisibleButtonCount(mode, count);
        }

        public Configure setViewMode(TitleMode mode, int count) {
            return setMaxVisibleButtonCount(mode, count);
        }

        public void apply() {
            refresh();
        }
    }

    /**
     * The icon of a title button; 0 for none, which puts the button in the overflow menu.
     */
    public static class ButtonIcon {
        public int drawableResId;

        public ButtonIcon() {
        }

        public ButtonIcon(int drawableResId) {
            this.drawableResId = drawableResId;
        }
    }

    public static class IconInfo extends ButtonIcon {
        public IconInfo(int drawableResId) {
            super(drawableResId);
        }
    }

    public static class ImageButton extends ButtonIcon {
        public ImageButton(int drawableResId) {
            super(drawableResId);
        }
    }

    public static class ImageIcon extends ButtonIcon {
        public ImageIcon(int drawableResId) {
            super(drawableResId);
        }
    }

    public static class IconHolder extends ButtonIcon {
        public IconHolder(int drawableResId) {
            super(drawableResId);
        }
    }

    public static class IconResHolder extends ButtonIcon {
        public IconResHolder(int drawableResId) {
            super(drawableResId);
        }
    }

    public static class IconData extends ButtonIcon {
        public IconData(int drawableResId) {
            super(drawableResId);
        }
    }

    /**
     * The name of a title button, as a string resource or as text.
     */
    public static class ButtonText {
        public int stringResId;
        public String text;

        public ButtonText(int stringResId) {
            this.stringResId = stringResId;
        }

        public ButtonText(String text) {
            this.text = text;
        }

        public String getText(Context context) {
            return text != null ? text : (stringResId != 0 ? context.getString(stringResId) : null);
        }
    }

    public static class TextInfo extends ButtonText {
        public TextInfo(int stringResId) {
            super(stringResId);
        }
    }

    public static class TextButton extends ButtonText {
        public TextButton(int stringResId) {
            super(stringResId);
        }
    }

    public static class TextTitle extends ButtonText {
        public TextTitle(int stringResId) {
            super(stringResId);
        }

        public TextTitle(String text) {
            super(text);
        }
    }

    public static class ButtonName extends ButtonText {
        public ButtonName(int stringResId) {
            super(stringResId);
        }
    }

    public static class NameInfo extends ButtonText {
        public NameInfo(int stringResId) {
            super(stringResId);
        }
    }

    public static class TextHolder extends ButtonText {
        public TextHolder(int stringResId) {
            super(stringResId);
        }
    }

    public static class TextResHolder extends ButtonText {
        public TextResHolder(int stringResId) {
            super(stringResId);
        }
    }

    public static class TextData extends ButtonText {
        public TextData(int stringResId) {
            super(stringResId);
        }
    }

    /**
     * Marks a title button with a dot, asking the user to act on it.
     */
    public static class EmptyAction {
    }

    /**
     * One title button. Screens name it by several types; each is this class.
     */
    public static class TitleButtonInfo {
        public ButtonIcon icon;
        public ButtonText text;
        public OnTitleButtonClickListener<?> listener;
        public boolean visible = true;
        public boolean clickable = true;
        public EmptyAction actionButton;

        public TitleButtonInfo(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<?> listener) {
            this.icon = icon;
            this.text = text;
            this.listener = listener;
        }
    }

    public static class TitleButton extends TitleButtonInfo {
        public TitleButton(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super TitleButton> listener) {
            super(icon, text, listener);
        }
    }

    public static class ButtonInfo extends TitleButtonInfo {
        public ButtonInfo(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super ButtonInfo> listener) {
            super(icon, text, listener);
        }
    }

    public static class TitleItem extends TitleButtonInfo {
        public TitleItem(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super TitleItem> listener) {
            super(icon, text, listener);
        }
    }

    public static class ButtonItem extends TitleButtonInfo {
        public ButtonItem(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super ButtonItem> listener) {
            super(icon, text, listener);
        }
    }

    public static class Item extends TitleButtonInfo {
        public Item(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super Item> listener) {
            super(icon, text, listener);
        }
    }

    public static class MenuItem extends TitleButtonInfo {
        public MenuItem(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super MenuItem> listener) {
            super(icon, text, listener);
        }
    }

    public static class TitleAction extends TitleButtonInfo {
        public TitleAction(ButtonIcon icon, ButtonText text, OnTitleButtonClickListener<? super TitleAction> listener) {
            super(icon, text, listener);
        }
    }

    /**
     * Told which button was clicked and its position in the configured list.
     */
    public interface OnTitleButtonClickListener<T extends TitleButtonInfo> {
        void onTitleButtonClick(View view, T button, int position);
    }

    public interface TitleButtonClickListener<T extends TitleButtonInfo> extends OnTitleButtonClickListener<T> {
    }

    public interface OnNavButtonClickListener {
        void onNavButtonClick(View view);
    }

    public interface OnSearchTextChangedListener {
        void onSearchTextChanged(String text);
    }

    public interface SearchTextChangedListener extends OnSearchTextChangedListener {
    }

    public interface SearchCommitListener {
        void onSearchCommitted(String text);
    }

    public interface OnTitleModeChangedListener {
        void onTitleModeChanged(TitleMode mode);
    }

    public interface TitleModeChangedListener extends OnTitleModeChangedListener {
    }

    public interface OnTitleClickListener {
        void onTitleClick(Anchor anchor);
    }

    public interface OnTitleBarListener {
        void onTabClick(Action action);
    }
}
