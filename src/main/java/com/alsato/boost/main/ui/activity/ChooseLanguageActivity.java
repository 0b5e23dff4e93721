/*
 * Lists the languages the user can choose and saves the chosen one. The languageCodes array drives
 * both the list rows and the stored value: row i shows the display name for index i, and a click
 * at position i stores languageCodes[i]. Index 0 holds null, meaning no explicit language. Picking
 * it kills the process, while any other choice parses the code into the shared locale, applies it
 * to the application context and notifies AppStateController before the screen closes.
 */
package com.alsato.boost.main.ui.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.LocaleUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.app.AppStateController;
import com.welvelix.common.ui.thinklist.SelectableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseLanguageActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(ChooseLanguageActivity.class);
    private String[] languageCodes;

    public ChooseLanguageActivity() {
        // Codes are bare languages or language_region pairs such as zh_TW. Keep null at index 0,
        // because getCurrentLanguageIndex and the click handler treat that slot specially.
        this.languageCodes = new String[]{null, "en", "ar", "de", "es", "fr", "hi", "in", "it", "ja", "ko", "pt", "ru", "th", "tr",
                "vi", "zh", "zh_TW", "zh_HK"};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ck).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLanguageActivity.this.finish();
            }
        }).apply();

        List<ThinkItem> thinkItems = new ArrayList<>();

        for (int i = 0; i < this.languageCodes.length; ++i) {
            String localDisplayName = LocaleUtils.getLocaleDisplayName(this, this.languageCodes[i]);
            // In debug mode each explicit language also shows its code, so the de row ends with "
            // {de}", while the null row is left unchanged.
            if (AppPrefs.isDebugEnabled(this) && this.languageCodes[i] != null) {
                localDisplayName = localDisplayName + " {" + this.languageCodes[i] + "}";
            }
            SelectableThinkItem thinkItem = new SelectableThinkItem(this, i, localDisplayName);
            thinkItem.setThinkItemClickListener(this.itemClickListener);
            thinkItems.add(thinkItem);
        }

        // The adapter starts with the row for the saved language checked.
        ThinkListAdapter adapter = new ThinkListAdapter(thinkItems, getCurrentLanguageIndex());
        ThinkList thinkList = (ThinkList) findViewById(R.id.wt);
        thinkList.setAdapter(adapter);
    }

    /**
     * Maps the saved code back to its row: null or an unknown code gives 0, and a saved "de" gives
     * 3. The loop starts at 1 because calling equals on the null entry at index 0 would throw.
     */
    private int getCurrentLanguageIndex() {
        String languageKey = AppPrefs.getLanguage(this);
        if (languageKey == null) {
            return 0;
        } else {
            for (int i = 1; i < this.languageCodes.length; ++i) {
                if (this.languageCodes[i].equals(languageKey)) {
                    return i;
                }
            }

            return 0;
        }
    }

    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = new ThinkListListeners.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(View view, int position, int id) {
            AppPromotionController promotionController = AppPromotionController.getInstance(ChooseLanguageActivity.this);
            // Resets the promotion controller's stored refresh timestamp to 0 and its version tag
            // to the default before the language changes.
            promotionController.prefs.putLong(promotionController.context, "RefreshedTimeStamp", 0L);
            promotionController.prefs.putString(promotionController.context, "VersionTag", AppPromotionController.defaultVersionTag);

            // The choice is saved before any locale work, so it persists even when the process is
            // killed below, and position 0 stores null.
            AppPrefs.setLanguage(ChooseLanguageActivity.this, languageCodes[position]);

            ChooseLanguageActivity.LOG.detail("Change language to " + ChooseLanguageActivity.this.languageCodes[position]);
            // The first entry follows the system language, which needs a process restart
            if (position == 0) {
                Process.killProcess(Process.myPid());
            } else {
                // Sets the shared static locale first, then applies it to the application context
                // and tells AppStateController that the language changed.
                com.welvelix.common.util.LocaleUtils.locale = LocaleUtils.parseLocale(languageCodes[position]);
                com.welvelix.common.util.LocaleUtils.applyLocale(getApplicationContext());
                AppStateController.getInstance().onLanguageChanged();
            }

            finish();
        }
    };
}
