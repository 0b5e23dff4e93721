/*
 * Builds the settings screen as two ThinkList lists whose items carry numeric ids, and routes
 * clicks on those ids to other screens, a shortcut helper or a temperature-unit dialog. The main
 * list has an auto-boost toggle (id 2, only when remote config allows it) and four entries with
 * ids 3 to 6; the secondary list has temperature unit, language and about (ids 101 to 103).
 * onStart refreshes the values of items 3 and 102 each time the screen comes back into view. The
 * dialog stores the chosen unit and rebuilds the secondary list so the new symbol shows.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.antivirus.ui.activity.AntivirusSettingsActivity;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.autoboost.core.AutoBoostSettings;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.LocaleUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.main.ui.contract.BaseView;
import com.alsato.boost.main.ui.contract.MainPresenter2;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.prime.R;
import com.alsato.boost.shortcutboost.task.ShortcutHelper;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.ToggleThinkItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(SettingsPresenter.class)
public class SettingsActivity extends BaseActivity<MainPresenter2> implements BaseView {

    private ThinkItemAdapter mainListAdapter;
    private ThinkItemAdapter secondListAdapter;
    /**
     * Acts only on the item with id 2; onToggleButtonClicked returns true for every item.
     */
    private final ToggleThinkItem.OnToggleButtonClickListener toggleListener = new ToggleThinkItem.OnToggleButtonClickListener() {
        @Override
        public final boolean onToggleButtonClicked(int pos, boolean isChecked) {
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int pos, boolean isChecked) {
            // Switching on enables auto boost through the manager; switching off stores the
            // disabled setting on the manager's app context and sends a disable_auto_boost event
            // with where=OpenSetting.
            if (pos == 2) {
                if (isChecked) {
                    AutoBoostManager.getInstance(SettingsActivity.this).enableAutoBoost();
                } else {
                    AutoBoostSettings.setAutoBoostEnabled(AutoBoostManager.getInstance(SettingsActivity.this).appContext, false);
                    AnalyticsManager.getInstance().sendEvent("disable_auto_boost", new AnalyticsManager.ParamsBuilder().put("where", "OpenSetting").params);
                }
            }
        }
    };
    /**
     * The pos argument is the item id given in onCreate and initSecondaryList: 3 opens toolbar
     * settings, 4 notification settings, 5 antivirus settings, 6 adds a home-screen shortcut, 101
     * shows the unit dialog, 102 the language chooser, 103 the about screen; any other id does
     * nothing.
     */
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(View view, int adapterPosition, int pos) {
            // The nested checks each fall out to the code after their block: id 6 reaches the
            // shortcut code, 5 the antivirus intent, 4 the notification intent and 3 the final
            // toolbar intent, while every other id ends in the switch.
            if (pos != 3) {
                if (pos != 4) {
                    if (pos != 5) {
                        if (pos != 6) {
                            switch (pos) {
                                case 101:
                                    TemperatureUnitDialog.newInstance().showWithTag(SettingsActivity.this, "TemperatureUnitDialogFragment");
                                    return;
                                case 102:
                                    Intent intent = new Intent(SettingsActivity.this, ChooseLanguageActivity.class);
                                    SettingsActivity.this.startActivity(intent);
                                    return;
                                case 103:
                                    Intent intent2 = new Intent(SettingsActivity.this, AboutActivity.class);
                                    SettingsActivity.this.startActivity(intent2);
                                    return;
                                default:
                                    return;
                            }
                        }
                        ShortcutHelper helper = new ShortcutHelper(SettingsActivity.this);
                        // Below Android O the legacy shortcut path is used, from O on the compat
                        // path; both receive the helper's context.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            ShortcutHelper.addShortcutLegacy(helper.context);
                            return;
                        } else {
                            ShortcutHelper.addShortcutCompat(helper.context);
                            return;
                        }
                    }
                    Intent intent3 = new Intent(SettingsActivity.this, AntivirusSettingsActivity.class);
                    SettingsActivity.this.startActivity(intent3);
                    return;
                }
                Intent intent4 = new Intent(SettingsActivity.this, NotificationSettingActivity.class);
                SettingsActivity.this.startActivity(intent4);
                return;
            }
            Intent intent5 = new Intent(SettingsActivity.this, ToolbarSettingActivity.class);
            SettingsActivity.this.startActivity(intent5);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.x1).showBackButton(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        }).apply();
        List<ThinkItem> thinkItems = new ArrayList<>();
        // The toggle is added only when remote config allows auto boost, so id 2 may be absent
        // while ids 3 to 6 are always present; its starting state is the stored auto-boost
        // setting.
        if (RemoteConfig.isAutoBoostEnabled(this)) {
            ToggleThinkItem toggleAutoBoostItem = new ToggleThinkItem(this, 2, getString(R.string.a38), AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(this).appContext));
            toggleAutoBoostItem.setComment(getString(R.string.ln));
            toggleAutoBoostItem.setToggleButtonClickListener(this.toggleListener);
            thinkItems.add(toggleAutoBoostItem);
        }
        TextThinkItem textThinkItem = new TextThinkItem(this, 3, getString(R.string.a4u));
        textThinkItem.setThinkItemClickListener(this.itemClickListener);
        thinkItems.add(textThinkItem);
        TextThinkItem textThinkItem2 = new TextThinkItem(this, 4, getString(R.string.a4b));
        textThinkItem2.setThinkItemClickListener(this.itemClickListener);
        thinkItems.add(textThinkItem2);
        TextThinkItem textThinkItem3 = new TextThinkItem(this, 5, getString(R.string.a34));
        textThinkItem3.setThinkItemClickListener(this.itemClickListener);
        thinkItems.add(textThinkItem3);
        TextThinkItem textThinkItem4 = new TextThinkItem(this, 6, getString(R.string.a4n));
        textThinkItem4.setComment(getString(R.string.e4));
        textThinkItem4.setThinkItemClickListener(this.itemClickListener);
        thinkItems.add(textThinkItem4);
        // Item order in the list is the order of adding: the optional toggle first, then ids 3, 4,
        // 5 and 6.
        mainListAdapter = new ThinkItemAdapter(thinkItems);
        ((ThinkList) findViewById(R.id.w9)).setAdapter(mainListAdapter);
        initSecondaryList();
    }

    @Override
    public void onStart() {
        // Runs each time the screen becomes visible, so values changed in the toolbar or language
        // screens appear on return. findItemById(3) and findItemById(102) can rely on those items
        // because onCreate and initSecondaryList always create them.
        super.onStart();
        ((TextThinkItem) mainListAdapter.findItemById(3)).setValue(ToolbarPrefs.isEnabled(this) ? getString(R.string.a2k) : getString(R.string.a2j));
        ((TextThinkItem) secondListAdapter.findItemById(102)).setValue(getLanguageSummary());
    }

    /**
     * Compares the stored language with languageCodes from index 1, skipping the null first entry,
     * and returns the display name of the first match; e.g. a stored "zh_TW" matches index 17. A
     * stored value that matches nothing, null included, falls back to the display name for null.
     */
    private String getLanguageSummary() {
        String language = AppPrefs.getLanguage(this);
        for (int index = 1; index < languageCodes.length; index++) {
            if (languageCodes[index].equals(language)) {
                return LocaleUtils.getLocaleDisplayName(this, languageCodes[index]);
            }
        }
        return LocaleUtils.getLocaleDisplayName(this, null);
    }

    /**
     * Builds a new adapter on each call and sets it on the list, so a second call, as the unit
     * dialog makes, redraws all three items with current values and replaces secondListAdapter.
     */
    private void initSecondaryList() {
        List<ThinkItem> list = new ArrayList<>();
        TextThinkItem textThinkItem = new TextThinkItem(this, 101, getString(R.string.pb));
        // Stored unit 1 shows ℃ and any other value shows ℉; the dialog only ever stores 1 or 2.
        textThinkItem.setValue(AppPrefs.getTemperatureUnit(this) == 1 ? "℃" : "℉");
        textThinkItem.setThinkItemClickListener(this.itemClickListener);
        list.add(textThinkItem);
        TextThinkItem textThinkItem2 = new TextThinkItem(this, 102, getString(R.string.ck));
        textThinkItem2.setValue(getLanguageSummary());
        textThinkItem2.setThinkItemClickListener(this.itemClickListener);
        list.add(textThinkItem2);
        TextThinkItem textThinkItem3 = new TextThinkItem(this, 103, getString(R.string.a1));
        textThinkItem3.setThinkItemClickListener(this.itemClickListener);
        list.add(textThinkItem3);
        secondListAdapter = new ThinkItemAdapter(list);
        ((ThinkList) findViewById(R.id.wc)).setAdapter(secondListAdapter);
    }

    public static final class TemperatureUnitDialog extends BaseDialogFragment<SettingsActivity> {

        public static TemperatureUnitDialog newInstance() {
            return new TemperatureUnitDialog();
        }

        @Override
        public final Dialog createDialog() {
            // Item 0 is ℃ and item 1 is ℉; the click handler's which follows this order.
            List<ListItem> items = new ArrayList<>();
            items.add(new ListItem(0, "℃"));
            items.add(new ListItem(1, "℉"));
            return new DialogBuilder(getHostActivity()).setTitle(R.string.pb).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    SettingsActivity activity = (SettingsActivity) TemperatureUnitDialog.this.getHostActivity();
                    // A null host activity skips the update. which 0 stores unit 1 and which 1
                    // stores unit 2, each followed by rebuilding the secondary list; any other
                    // which stores nothing.
                    if (activity != null) {
                        if (which != 0) {
                            if (which == 1) {
                                AppPrefs.setTemperatureUnit(activity, 2);
                                activity.initSecondaryList();
                                return;
                            }
                            return;
                        }
                        AppPrefs.setTemperatureUnit(activity, 1);
                        activity.initSecondaryList();
                    }
                }
            }).create();
        }
    }

    /**
     * Entry 0 is null and is never compared by getLanguageSummary; some of the remaining codes
     * carry a region suffix, such as zh_TW and zh_HK.
     */
    private static String[] languageCodes = {
            null,
            "en",
            "ar",
            "de",
            "es",
            "fr",
            "hi",
            "in",
            "it",
            "ja",
            "ko",
            "pt",
            "ru",
            "th",
            "tr",
            "vi",
            "zh",
            "zh_TW",
            "zh_HK"
    };
}
