/*
 * Provides a dialog fragment base whose theme comes from the host activity's theme, plus a builder
 * that assembles an AlertDialog from a shared themed layout. onCreate picks the style, and the
 * framework's onCreateDialog is funnelled through onCreateDialog() and createDialog() so a
 * subclass can replace either step. onStart and onStop bracket the visible period with the
 * onShowDialog and onHideDialog hooks. The show and dismiss helpers route through BaseActivity
 * when the host is one and otherwise use the fragment manager directly. DialogBuilder collects
 * title, message, buttons and list settings; create() builds the dialog first so inflateContent
 * can hand it to the list click listeners, and DialogListAdapter draws the rows and keeps each
 * row's selection in its ListItem.
 */
package com.welvelix.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.ThemeRes;
import com.welvelix.common.ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * HOST_ACTIVITY only affects the type that getHostActivity casts to; nothing else in the class
 * depends on it.
 */
public class BaseDialogFragment<HOST_ACTIVITY extends FragmentActivity> extends DialogFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no activity, nothing here runs and the style and theme keep their earlier values.
        Context context = getActivity();
        if (context != null) {
            // Theme from the host's theme attribute, falling back to the default dialog fragment style
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true, references are followed so resourceId holds the final style
            // id. A fresh TypedValue starts with resourceId 0, so an attribute the theme lacks
            // reads as 0 and the fallback below applies.
            context.getTheme().resolveAttribute(
                    ThemeRes.AttrRes.thNoFrameDialogTheme, typedValue, true);
            int dialogFragmentThemeResId = typedValue.resourceId;
            if (dialogFragmentThemeResId == 0) {
                dialogFragmentThemeResId = ThemeRes.StyleRes.ThDialogFragment;
            }
            // No frame; a non-zero resolved theme takes precedence over the Theme_Panel default
            // of that style.
            setStyle(DialogFragment.STYLE_NO_FRAME, dialogFragmentThemeResId);
        }
    }

    /**
     * Routes the framework's dialog creation to the no-argument hooks subclasses override.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Bundle stops here: the hooks below never see the saved state.
        return onCreateDialog();
    }

    public Dialog onCreateDialog() {
        return createDialog();
    }

    /**
     * Default path: DialogFragment builds a plain Dialog using the theme and STYLE_NO_FRAME chosen
     * in onCreate; no saved state is passed on.
     */
    public Dialog createDialog() {
        return super.onCreateDialog(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, where DialogFragment shows its dialog, so the hook sees the
        // dialog already on screen.
        onShowDialog();
    }

    @Override
    public void onStop() {
        // Runs before super.onStop hides the dialog, so the hook still sees it visible.
        onHideDialog();
        super.onStop();
    }

    /**
     * Runs each time the dialog comes on screen.
     */
    public void onShowDialog() {
    }

    /**
     * Runs each time the dialog leaves the screen.
     */
    public void onHideDialog() {
    }

    @SuppressWarnings("unchecked")
    public final HOST_ACTIVITY getHostActivity() {
        // The cast is unchecked and, with erasure, cannot fail here; a host of another type
        // surfaces as a ClassCastException where the caller uses the result. The result is null
        // when the fragment is not attached.
        return (HOST_ACTIVITY) getActivity();
    }

    public final Context getHostContext() {
        return getContext();
    }

    public final String getFormattedText(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /**
     * Ends the host the same way as finishHostActivity, under the same configuration-change rule.
     */
    public final void afterDismiss() {
        finishHostActivity();
    }

    public final void finishHostActivity() {
        Activity activity = getActivity();
        // A host being recreated after a configuration change keeps running; its dialog is
        // restored.
        if (activity != null && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }

    public final void dismissInHost(FragmentActivity hostActivity) {
        // A null host means nothing is dismissed, not even through dismissAllowingStateLoss.
        if (hostActivity == null) {
            return;
        }

        // The argument only selects the route: a BaseActivity host is not passed on, and dismissal
        // goes through the static BaseActivity.dismissDialog with this fragment.
        if (hostActivity instanceof BaseActivity) {
            BaseActivity.dismissDialog(this);
        } else {
            // Other hosts dismiss without the state check, so this also works after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    public final void dismissSafely(Activity hostActivity) {
        // Accepts any Activity: FragmentActivity hosts take the dismissInHost route, other
        // non-null activities dismiss directly, and null does nothing.
        if (hostActivity instanceof FragmentActivity) {
            dismissInHost((FragmentActivity) hostActivity);
        } else if (hostActivity != null) {
            dismissAllowingStateLoss();
        }
    }

    public final void showWithTag(FragmentActivity hostActivity, String tagName) {
        // A null host returns silently; the dialog is not shown.
        if (hostActivity == null) {
            return;
        }

        // BaseActivity hosts show the dialog through their own showDialog with the tag. Other
        // hosts use show(), which commits normally and throws if the host has already saved its
        // state.
        if (hostActivity instanceof BaseActivity) {
            ((BaseActivity) hostActivity).showDialog(this, tagName);
        } else {
            show(hostActivity.getSupportFragmentManager(), tagName);
        }
    }

    public final void showSafely(FragmentActivity hostActivity, String tagName) {
        // Same behaviour as showWithTag, including the silent return on a null host. Unlike the
        // FragmentManager overload, it does not bypass the state check for hosts that are not
        // BaseActivity.
        showWithTag(hostActivity, tagName);
    }

    /**
     * Adds the dialog even after the host saved its state, where show() would throw.
     */
    public final void showSafely(FragmentManager fragmentManager, String tagName) {
        // A null manager throws NullPointerException here. The tag is the name that
        // findFragmentByTag later matches.
        fragmentManager.beginTransaction().add(this, tagName).commitAllowingStateLoss();
    }

    /**
     * Posts a dismiss of this fragment and returns an empty alert dialog.
     */
    public final Dialog createAlertDialog() {
        // new Handler() binds to the calling thread's Looper. On the main thread, the dismiss runs
        // after the current lifecycle step returns, so the fragment removes itself right after its
        // empty dialog is created. On a thread without a Looper, the constructor throws.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                BaseDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        // No title text, message, buttons or list are set, so the builder produces only the base
        // layout with its title text and message views hidden.
        return new DialogBuilder(getActivity()).create();
    }

    public final Dialog createEmptyDialog() {
        return createAlertDialog();
    }

    /**
     * Row modes for DialogListAdapter. getView and selectItem compare against these three values,
     * and getView leaves both the radio button and the check box untouched for any other value.
     */
    static final class ListMode {
        public static final int PLAIN = 0x1;
        public static final int SINGLE_CHOICE = 0x2;
        public static final int MULTI_CHOICE = 0x3;
        private static final int[] MODES = {PLAIN, SINGLE_CHOICE, MULTI_CHOICE};
    }

    /**
     * Adapts a ListItem list to rows inflated from th_alert_dialog_list_item. The list is held by
     * reference, so selection changes land in the caller's ListItem objects.
     */
    static final class DialogListAdapter extends BaseAdapter {
        private int mode;
        private List<ListItem> items;
        /**
         * Only whether this is null is read: it decides whether a row without its own icon keeps
         * the icon view visible.
         */
        private ListItemListener itemListener;

        public DialogListAdapter(List<ListItem> items, int mode) {
            this.items = items;
            this.mode = mode;
        }

        public DialogListAdapter(List<ListItem> items, int mode, ListItemListener itemListener) {
            this.items = items;
            this.mode = mode;
            this.itemListener = itemListener;
        }

        /**
         * Single choice clears every flag first, so exactly one item ends selected; for example,
         * flags false,true,false and position 2 give false,false,true. In the other modes only the
         * clicked item is set true, and nothing here clears it. An out-of-range position throws
         * from List.get.
         */
        public final void selectItem(int position) {
            // With no list this is a no-op, matching the count of 0 that getCount reports.
            if (items == null) {
                return;
            }

            if (mode == ListMode.SINGLE_CHOICE) {
                for (int i = 0; i < getCount(); i++) {
                    items.get(i).selected = false;
                }
            }

            items.get(position).selected = true;
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0, so item click listeners must rely on the position instead.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ListItemViewHolder viewHolder;
            View view;
            // Recycled rows carry their holder in the tag set below, which skips the findViewById
            // lookups.
            if (convertView != null) {
                viewHolder = (ListItemViewHolder) convertView.getTag();
                view = convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ListItemViewHolder();
                view = inflater.inflate(ThemeRes.LayoutRes.th_alert_dialog_list_item, parent, false);

                viewHolder.nameView = view.findViewById(ThemeRes.IdRes.tv_name);
                viewHolder.descView = view.findViewById(ThemeRes.IdRes.tv_desc);
                viewHolder.radioButton = view.findViewById(ThemeRes.IdRes.rb_select);
                viewHolder.checkBox = view.findViewById(ThemeRes.IdRes.cb_select);
                viewHolder.iconView = view.findViewById(ThemeRes.IdRes.iv_icon);

                view.setTag(viewHolder);
            }

            // items is not null-checked here: getCount returns 0 for a null list, so the ListView
            // never asks for a row.
            ListItem item = items.get(position);
            // Icon rule: an item icon is shown. Without one, the view stays visible when a
            // ListItemListener was given, showing whatever image it already holds, and is hidden
            // otherwise.
            if (item.icon != null) {
                viewHolder.iconView.setImageDrawable(item.icon);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else if (itemListener != null) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iconView.setVisibility(View.GONE);
            }

            viewHolder.nameView.setText(item.title);
            // TextUtils.isEmpty covers both null and empty text, so either one hides the
            // description line.
            if (!TextUtils.isEmpty(item.description)) {
                viewHolder.descView.setText(item.description);
                viewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descView.setVisibility(View.GONE);
            }

            // PLAIN rows show no selection control. SINGLE_CHOICE shows a radio button and
            // MULTI_CHOICE a check box, each reflecting item.selected; the other control is hidden
            // in both cases.
            if (mode == ListMode.PLAIN) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else if (mode == ListMode.SINGLE_CHOICE) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.radioButton.setChecked(item.selected);
            } else if (mode == ListMode.MULTI_CHOICE) {
                viewHolder.radioButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(item.selected);
            }
            return view;
        }

        /**
         * Caches the child views of one row and is stored as that row's tag.
         */
        static final class ListItemViewHolder {
            TextView nameView;
            TextView descView;
            RadioButton radioButton;
            CheckBox checkBox;
            ImageView iconView;
        }
    }

    /**
     * Declares no methods. A non-null instance handed to the adapter only changes icon visibility
     * for rows without an icon.
     */
    public interface ListItemListener {
    }

    /**
     * Holds the data for one list row. getView reads title, description and icon. selected is both
     * drawn by getView and written by selectItem.
     */
    public static final class ListItem {
        public int id;
        public CharSequence title;
        public CharSequence description;
        public boolean selected;
        public Drawable icon;

        public ListItem() {
        }

        public ListItem(int id, CharSequence title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Sets the height of the image title area. LARGE picks th_image_title_area_big_height, NORMAL
     * picks the normal height, and any other value keeps the layout's own height.
     */
    public static final class TitleStyle {
        public static final int NORMAL = 1;
        public static final int LARGE = 2;
        private static final int[] STYLES = {NORMAL, LARGE};
    }

    /**
     * Collects settings in public and package fields and in private fields set through the chained
     * setters. Nothing is inflated or built until create().
     */
    public static final class DialogBuilder {
        /**
         * Content view placed into ll_content. It is used only when neither messageResId nor
         * message is set.
         */
        public View customView;
        public CharSequence title = null;
        public CharSequence comment = null;
        public int titleStyle = TitleStyle.NORMAL;
        public int messageResId = 0;
        public CharSequence message = null;
        public Drawable icon;
        /**
         * Any value other than View.VISIBLE hides the whole title area in inflateContent,
         * including the title text and icon.
         */
        public int titleVisibility = View.VISIBLE;
        public boolean singleLineTitle;
        public CharSequence neutralButtonText = null;
        public DialogInterface.OnClickListener neutralButtonListener;
        public Context context;
        /**
         * Click listener of the single choice list.
         */
        DialogInterface.OnClickListener singleChoiceListener;
        /**
         * Set by inflateContent for list dialogs and read by the row click listeners. A second
         * create() replaces it, and the earlier dialog's listeners then use the new adapter.
         */
        DialogListAdapter listAdapter;
        DialogInterface.OnClickListener itemListener;
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private List<ListItem> singleChoiceItems;
        private List<ListItem> multiChoiceItems;
        private List<ListItem> listItems;
        private ListItemListener itemCallback;
        /**
         * Background resource applied to the title area only when it shows an image or a custom
         * layout.
         */
        private int titleBackground;
        private Drawable titleDrawable;
        /**
         * Layout inflated into the title area, not the content. A non-zero value marks the dialog
         * as having an image title.
         */
        private int customViewResId;
        private CustomViewCallback customViewCallback;
        /**
         * Read as left, top, right and bottom padding for the image title area, so it must have at
         * least four entries when set.
         */
        private int[] padding;
        /**
         * -1 means unset. Only positive durations, here and in exitFadeDuration, are passed to the
         * AnimationDrawable.
         */
        private int enterFadeDuration = -1;
        private int exitFadeDuration = -1;
        private boolean hideTitle = false;
        private CharSequence positiveButtonText = null;
        private CharSequence negativeButtonText = null;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;
        private boolean hasCheckBox = false;
        private CharSequence checkBoxText = null;
        private boolean checkBoxChecked = true;
        /**
         * Only a positive value wraps the context in a ContextThemeWrapper; 0 keeps the context's
         * own theme.
         */
        private int themeResId;

        public DialogBuilder(Context context) {
            this.context = context;
            // Resolved from the context's theme when the builder is constructed, with th_primary
            // also passed to ThemeUtils.
            titleBackground = ThemeUtils.resolveAttrResourceId(context,
                    ThemeRes.AttrRes.colorThDialogTitleBgPrimary,
                    ThemeRes.ColorResources.th_primary);
        }

        public final DialogBuilder setTitle(int titleResId) {
            // Resolved to text immediately, unlike setMessage(int), which stores the id until
            // inflateContent runs.
            title = context.getString(titleResId);
            return this;
        }

        public final DialogBuilder setCustomView(int customViewResId, CustomViewCallback callback) {
            // The layout is inflated into the title area during create(), and callback then
            // receives the view the inflater returns.
            this.customViewResId = customViewResId;
            customViewCallback = callback;

            return this;
        }

        public final DialogBuilder setTitleIcon(int drawableId) {
            // AppCompatResources also loads vector drawables on older platforms. An
            // AnimationDrawable set here is started when the content is built.
            titleDrawable = AppCompatResources.getDrawable(context, drawableId);
            return this;
        }

        public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveButtonText = context.getString(textId);
            positiveButtonListener = listener;

            return this;
        }

        public final DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveButtonListener = listener;

            return this;
        }

        public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeButtonText = context.getString(textId);
            negativeButtonListener = listener;

            return this;
        }

        public final DialogBuilder setMessage(int messageResId) {
            // An id above 0 takes precedence over any CharSequence message, the content view and
            // all lists.
            this.messageResId = messageResId;
            return this;
        }

        public final DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public final DialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public final DialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            neutralButtonText = context.getString(textId);
            neutralButtonListener = listener;

            return this;
        }

        public final DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            List<ListItem> listItems = new ArrayList<>();
            // Builds items that carry only a title; a null array throws in the for-each. Unlike
            // the List overload, this keeps any itemCallback set earlier.
            for (CharSequence ch : items) {
                ListItem item = new ListItem();
                item.title = ch;

                listItems.add(item);
            }

            this.listItems = listItems;
            itemListener = listener;
            return this;
        }

        public final DialogBuilder setItems(List<ListItem> listItems, DialogInterface.OnClickListener listener) {
            applyItems(listItems, listener);
            return this;
        }

        private DialogBuilder applyItems(List<ListItem> listItems, DialogInterface.OnClickListener listener) {
            this.listItems = listItems;
            itemListener = listener;
            // Clearing itemCallback makes rows without their own icon hide the icon view.
            itemCallback = null;

            return this;
        }

        public final DialogBuilder setSingleChoiceItems(CharSequence[] items, int selectItem,
                                                        DialogInterface.OnClickListener listener) {
            applySingleChoiceItems(items, selectItem, listener);
            return this;
        }

        private DialogBuilder applySingleChoiceItems(CharSequence[] items, int selectItem,
                                                     DialogInterface.OnClickListener listener) {
            // A null array changes nothing, and the listener is not stored either.
            if (null != items) {
                List<ListItem> singleChoiceItems = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    CharSequence item = items[i];
                    ListItem listItem = new ListItem();
                    listItem.title = item;
                    // Only the matching index is marked. Items A,B,C with selectItem 1 give flags
                    // false,true,false, while -1 or an index past the end leaves no item selected.
                    if (i == selectItem) {
                        listItem.selected = true;
                    }

                    singleChoiceItems.add(listItem);
                }

                this.singleChoiceItems = singleChoiceItems;
                singleChoiceListener = listener;
            }

            return this;
        }

        /**
         * Creates the alert dialog with the configured buttons and content view.
         */
        public final AlertDialog create() {
            // Buttons are added only for non-null texts. The dialog is built before its view so
            // inflateContent can pass it to the list click listeners and dismiss it.
            AlertDialog.Builder builder;
            if (themeResId > 0) {
                // Wrapping the context makes the whole alert, including its buttons, use
                // themeResId.
                builder = new AlertDialog.Builder(new ContextThemeWrapper(context, themeResId));
            } else {
                builder = new AlertDialog.Builder(context);
            }

            if (positiveButtonText != null) {
                builder.setPositiveButton(positiveButtonText, positiveButtonListener);
            }

            if (negativeButtonText != null) {
                builder.setNegativeButton(negativeButtonText, negativeButtonListener);
            }

            if (neutralButtonText != null) {
                builder.setNeutralButton(neutralButtonText, neutralButtonListener);
            }

            // hasToolbar is false for INVISIBLE as well as for GONE.
            boolean hasToolbar = titleVisibility == View.VISIBLE;
            final AlertDialog dialog = builder.create();
            // The inflated layout becomes the dialog's custom view; AlertDialog's own title and
            // message are never set.
            dialog.setView(inflateContent(dialog, hasToolbar));

            return dialog;
        }

        /**
         * Fills the th_alert_dialog layout in order: title section, then one of message, custom
         * view or list chosen by priority, then the comment, divider and check box. The layout has
         * two title and message variants, and hasImageTitle selects the _2 set, used when the
         * title area holds an image or a custom layout.
         */
        private View inflateContent(final Dialog dialog, final boolean hasToolbar) {
            int layoutResId = ThemeRes.LayoutRes.th_alert_dialog;
            View contentView = View.inflate(context, layoutResId, null);
            FrameLayout titleAreaView = contentView.findViewById(ThemeRes.IdRes.v_title_area);
            ListView listView = null;
            boolean hasImageTitle = false;
            // Without a toolbar, hasImageTitle stays false, so the plain tv_message variant is
            // used below.
            if (hasToolbar) {
                if (customViewResId != 0) {
                    // With a non-null root, the inflater attaches the layout and returns the root.
                    // The callback therefore receives titleAreaView itself rather than the
                    // inflated child.
                    View customView = LayoutInflater.from(context).inflate(customViewResId, titleAreaView);
                    if (customViewCallback != null) {
                        customViewCallback.onViewInflated(customView);
                    }

                    hasImageTitle = true;
                }

                if (titleDrawable != null) {
                    ImageView imageView = contentView.findViewById(ThemeRes.IdRes.iv_image_title);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(titleDrawable);

                    // Fade durations apply only to animation drawables, and the animation starts
                    // as soon as the content is built, before the dialog is shown.
                    if (titleDrawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) titleDrawable;
                        if (enterFadeDuration > 0) {
                            animationDrawable.setEnterFadeDuration(enterFadeDuration);
                        }

                        if (exitFadeDuration > 0) {
                            animationDrawable.setExitFadeDuration(exitFadeDuration);
                        }

                        animationDrawable.start();
                    }

                    hasImageTitle = true;
                }

                if (hasImageTitle) {
                    if (titleStyle == TitleStyle.LARGE) {
                        // The layout params are modified and set back so the new height is
                        // requested on the next layout pass.
                        ViewGroup.LayoutParams layoutParams = titleAreaView.getLayoutParams();
                        layoutParams.height = context.getResources().getDimensionPixelSize(
                                ThemeRes.DimenRes.th_image_title_area_big_height);
                        titleAreaView.setLayoutParams(layoutParams);
                    } else if (titleStyle == TitleStyle.NORMAL) {
                        ViewGroup.LayoutParams layoutParams = titleAreaView.getLayoutParams();
                        layoutParams.height = context.getResources().getDimensionPixelSize(
                                ThemeRes.DimenRes.th_image_title_area_normal_height);
                        titleAreaView.setLayoutParams(layoutParams);
                    }

                    titleAreaView.setBackgroundResource(titleBackground);

                    if (padding != null) {
                        titleAreaView.setPadding(padding[0], padding[1], padding[2], padding[3]);
                    }
                }

                ImageView titleIconView;
                TextView titleView;
                if (hasImageTitle) {
                    // Hides the unused title row so only one title and icon pair is shown.
                    contentView.findViewById(ThemeRes.IdRes.v_title_and_icon_1).setVisibility(View.GONE);
                    titleIconView = contentView.findViewById(ThemeRes.IdRes.iv_title_icon_2);
                    titleView = contentView.findViewById(ThemeRes.IdRes.tv_title_2);
                } else {
                    contentView.findViewById(ThemeRes.IdRes.v_title_and_icon_2).setVisibility(View.GONE);
                    titleIconView = contentView.findViewById(ThemeRes.IdRes.iv_title_icon);
                    titleView = contentView.findViewById(ThemeRes.IdRes.tv_title);
                }

                // hideTitle wins over a set title; a null title also hides the text view.
                if (hideTitle || title == null) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }

                if (icon != null) {
                    titleIconView.setImageDrawable(icon);
                    titleIconView.setVisibility(View.VISIBLE);
                } else {
                    titleIconView.setVisibility(View.GONE);
                }

                // Long titles stay on one line with an ellipsis in the middle, keeping both ends
                // of the text readable.
                if (singleLineTitle) {
                    titleView.setSingleLine(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            } else {
                titleAreaView.setVisibility(View.GONE);
            }

            TextView messageView;
            if (hasImageTitle) {
                contentView.findViewById(ThemeRes.IdRes.tv_message).setVisibility(View.GONE);
                messageView = contentView.findViewById(ThemeRes.IdRes.tv_message_2);
            } else {
                contentView.findViewById(ThemeRes.IdRes.tv_message_2).setVisibility(View.GONE);
                messageView = contentView.findViewById(ThemeRes.IdRes.tv_message);
            }

            // Made visible first; every branch below that does not show a message hides it again.
            messageView.setVisibility(View.VISIBLE);
            // Priority order: messageResId above 0, then message, then customView, then
            // single-choice, plain and multi-choice lists. For example, setMessage(text) combined
            // with setItems(...) shows only the text.
            if (messageResId > 0) {
                messageView.setText(messageResId);
            } else if (message != null) {
                messageView.setText(message);
            } else if (customView != null) {
                messageView.setVisibility(View.GONE);
                LinearLayout contentLayout = contentView.findViewById(ThemeRes.IdRes.ll_content);
                // Clears whatever ll_content holds before adding. customView must not already have
                // a parent, or addView throws IllegalStateException.
                contentLayout.removeAllViews();
                contentLayout.addView(customView);
            } else {
                if (singleChoiceItems != null) {
                    messageView.setVisibility(View.GONE);
                    listView = contentView.findViewById(ThemeRes.IdRes.lv_list);
                    listView.setVisibility(View.VISIBLE);
                    listAdapter = new DialogListAdapter(singleChoiceItems, ListMode.SINGLE_CHOICE);
                    listView.setAdapter(listAdapter);
                    // Single choice redraws after selecting so the radio buttons follow, then
                    // reports the position; the dialog stays open.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            listAdapter.selectItem(position);
                            listAdapter.notifyDataSetChanged();

                            if (singleChoiceListener != null) {
                                singleChoiceListener.onClick(dialog, position);
                            }
                        }
                    });
                } else if (listItems != null) {
                    messageView.setVisibility(View.GONE);
                    listView = contentView.findViewById(ThemeRes.IdRes.lv_list);
                    listView.setVisibility(View.VISIBLE);

                    // itemCallback only affects icon visibility in these rows.
                    listAdapter = new DialogListAdapter(listItems, ListMode.PLAIN, itemCallback);
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // A click reports the position and then dismisses. With no
                            // itemListener, clicks do nothing and the dialog stays open.
                            if (itemListener != null) {
                                itemListener.onClick(dialog, position);
                                dialog.dismiss();
                            }
                        }
                    });
                } else if (multiChoiceItems != null) {
                    messageView.setVisibility(View.GONE);
                    listView = contentView.findViewById(ThemeRes.IdRes.lv_list);
                    listView.setVisibility(View.VISIBLE);

                    listAdapter = new DialogListAdapter(multiChoiceItems, ListMode.MULTI_CHOICE);
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            listAdapter.selectItem(position);
                            listAdapter.notifyDataSetChanged();

                            if (multiChoiceListener != null) {
                                // The flag passed back is read after selectItem has set it for
                                // this position.
                                multiChoiceListener.onClick(dialog, position,
                                        listAdapter.getItem(position) == null ? false
                                                : ((ListItem) listAdapter.getItem(position)).selected);
                            }
                        }
                    });
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }

            if (comment != null) {
                TextView commentView = contentView.findViewById(ThemeRes.IdRes.tv_comment);
                // Guards against a layout without tv_comment.
                if (commentView != null) {
                    commentView.setVisibility(View.VISIBLE);
                    commentView.setText(comment);
                }
            }

            // Removes list dividers on API 21 and later; older versions keep the ListView default.
            if (listView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setDividerHeight(0);
            }

            // The check box text and initial state come from checkBoxText and checkBoxChecked, and
            // checkBoxChecked starts true.
            if (hasCheckBox) {
                CheckBox checkBox = contentView.findViewById(ThemeRes.IdRes.checkbox);
                checkBox.setText(checkBoxText);
                checkBox.setChecked(checkBoxChecked);
                checkBox.setVisibility(View.VISIBLE);
            }

            return contentView;
        }

        /**
         * Receives the view returned when setCustomView(int, ...) inflates its layout into the
         * title area.
         */
        public interface CustomViewCallback {
            void onViewInflated(View view);
        }
    }
}
