/*
 * Shows the user's games in a three-column grid. Tapping a game starts the boost animation screen
 * and asks the presenter to boost that game; a long press opens the remove screen and the header
 * opens the add screen. Each time the screen starts, onStart asks the presenter for the games, and
 * the presenter hands them back through showGames. Leaving by back or the title bar goes through
 * canExit, which may show the shortcut dialog instead of finishing; that dialog's confirm button
 * calls back into this activity to create the shortcuts. An interstitial ad is loaded in onCreate
 * and shown in onStart, and a native/banner ad presenter is created and loaded in onCreate and
 * destroyed in onDestroy.
 */
package com.alsato.boost.gameboost.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.gameboost.ui.adapter.CollapsibleGameAdapter;
import com.alsato.boost.gameboost.ui.contract.GameBoostMainContract;
import com.alsato.boost.gameboost.ui.presenter.GameBoostMainPresenter;
import com.alsato.boost.prime.R;
import com.alsato.boost.shortcutboost.task.ShortcutHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(value = GameBoostMainPresenter.class)
public class GameBoostMainActivity extends BaseActivity<GameBoostMainContract.Presenter> implements GameBoostMainContract.View {
    static final ThinkLog log = ThinkLog.getLogger(GameBoostMainActivity.class);

    CollapsibleGameAdapter adapter;
    /**
     * Callbacks from the adapter; the item click and the long press both ignore a negative
     * position.
     */
    private final CollapsibleGameAdapter.OnGameListActionListener adapterListener = new CollapsibleGameAdapter.OnGameListActionListener() {
        @Override
        public final void onItemClick(int position, GameApp app) {
            if (position < 0) {
                return;
            }

            // The animation screen is opened before the presenter is asked to boost, and both get
            // the same app.
            GameBoostAnimActivity.start(GameBoostMainActivity.this, app);

            presenterHolder.getPresenter().boostGame(app);
        }

        @Override
        public final void onItemLongPress(int position) {
            if (position < 0) {
                return;
            }

            // A long press on any item opens the general removal screen; the pressed position is
            // checked only for its sign and no game is removed here.
            Intent intent = new Intent(GameBoostMainActivity.this, RemoveGameActivity.class);
            startActivity(intent);
        }

        @Override
        public final void onHeaderClick() {
            Intent intent = new Intent(GameBoostMainActivity.this, AddGameActivity.class);
            startActivity(intent);
        }
    };

    AdPresenter2 adPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp);

        TitleBar titleBar = (TitleBar) findViewById(R.id.w7);
        List<TitleBar.TitleButtonInfo> titleButtons = new ArrayList<>();
        TitleBar.TitleButtonInfo shortcutTitleButton = new TitleBar.TitleButtonInfo(new TitleBar.ButtonIcon(),
                new TitleBar.ButtonText(R.string.gg),
                new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo item, int customData) {
                        // The dialog is shown with false, so its cancel button only dismisses it
                        // and this screen stays open.
                        SuggestCreateGameShortcutDialogFragment.newInstance(false).showWithTag(GameBoostMainActivity.this, "SuggestCreateGameShortcutDialogFragment");
                    }
                });
        titleButtons.add(shortcutTitleButton);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a3x)
                .setButtons(titleButtons)
                .setMode(TitleBar.TitleMode.View)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title bar's back arrow uses the same exit check as the system back
                        // key.
                        if (canExit()) {
                            finish();
                        }
                    }
                })
                .apply();

        ThinkRecyclerView recyclerView = (ThinkRecyclerView) findViewById(R.id.rz);
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        // The lookup reads the adapter field only when spans are queried during layout, which
        // happens after the adapter is assigned and attached below.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 take a single cell, every other row spans the full width
                return adapter.getItemViewType(position) == 2 ? 1 : manager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new CollapsibleGameAdapter(this);
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
        // Without an item animator, data changes redraw at once with no change animations.
        recyclerView.setItemAnimator(null);

        GameBoostPrefs.hasOpenedGameBoostDefaultTrue(GameBoostMainActivity.this);
        GameBoostPrefs.setShouldRemindNewGames(this, false);

        AdManager.getInstance().loadInterstitialAd(this, "I_GameBoostMainEnter");

        if (this.adPresenter != null) {
            this.adPresenter.destroy(this);
        }

        CardView nativeAdContainer = findViewById(R.id.ew);
        LinearLayout mNativeAndBannerAdLayout = findViewById(R.id.mi);
        mNativeAndBannerAdLayout.setBackgroundColor(Color.WHITE);
        this.adPresenter = AdManager.getInstance().createNativeAndBannerPresenter(this, "NB_GameBoostMain");
        // Everything after this point is ad setup, so returning early only skips the native/banner
        // ad.
        if (this.adPresenter == null) {
            log.debug("Create AdPresenter from AD_PRESENTER_GAME_BOOST is null");
            return;
        }
        this.adPresenter.nativeListener = new NativeListenerAdapter() {
            @Override
            public void onAdLoaded(String adType) {
                // The ad can finish loading after the activity has begun to finish, and then it is
                // not shown.
                if (isFinishing()) {
                    return;
                }

                // onDestroy nulls adPresenter, so a callback that arrives after destruction takes
                // this branch and only logs.
                if (adPresenter != null) {
                    nativeAdContainer.setVisibility(View.VISIBLE);

                    if ("Native".equals(adType)) {
                        mNativeAndBannerAdLayout.setBackgroundColor(Color.WHITE);
                    }
                    adPresenter.showAd(GameBoostMainActivity.this, mNativeAndBannerAdLayout);
                } else {
                    log.detail("mAdPresenter is null");
                }
            }

            @Override
            public void onAdError() {
                log.debug("onAdError");
            }
        };

        this.adPresenter.load(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the list each time the user comes back
        // from the add or remove screen.
        presenterHolder.getPresenter().loadGames();

        AdManager.getInstance().showInterstitialAd(this, "I_GameBoostMainEnter");
    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy so that late ad callbacks see null and do nothing.
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (canExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns false and shows the shortcut dialog with true (so its cancel finishes this screen)
     * when the preference asks for shortcuts and the adapter reports at least one app. Otherwise
     * it returns true. For example, if the preference is set but there are 0 apps, the screen
     * closes at once.
     */
    final boolean canExit() {
        boolean shouldCreateGameShortcut = GameBoostPrefs.shouldCreateGameShortcut(this);
        if (shouldCreateGameShortcut && adapter.getAppCount() > 0) {
            SuggestCreateGameShortcutDialogFragment.newInstance(true).showWithTag(GameBoostMainActivity.this, "SuggestCreateGameShortcutDialogFragment");
            return false;
        }
        return true;
    }

    @Override
    public final void showGames(List<GameApp> games) {
        adapter.allApps = games;
        // More than 6 games: the list starts collapsed to the first 6
        adapter.collapsible = adapter.allApps != null && adapter.allApps.size() > 6;
        // expanded takes the same value as collapsible: for 9 games both are true and filteredApps
        // is a sublist view of the first 6 games; for 5 games both are false and filteredApps is
        // not touched.
        adapter.expanded = adapter.collapsible;
        if (adapter.collapsible) {
            adapter.filteredApps = adapter.allApps.subList(0, 6);
        }
        adapter.notifyDataSetChanged();
    }

    private void onConfirmCreateGameShortcut() {
        log.detail("==> onConfirmCreateGameShortcut");
        new ShortcutHelper(this);
        // Shortcuts are created for at most the first 4 games
        List<GameApp> topGames;
        // For example, with 7 games the first 4 are passed, with 2 games both are passed, and a
        // null list is passed on as null.
        if (adapter.allApps == null) {
            topGames = null;
        } else if (adapter.allApps.size() >= 4) {
            topGames = adapter.allApps.subList(0, 4);
        } else {
            topGames = adapter.allApps;
        }
        // Android O and later use the compat method and older versions use the legacy one; the
        // return keeps both from running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutHelper.addGameShortcutCompat(this, topGames);
            return;
        }
        ShortcutHelper.addGameShortcutLegacy(this, topGames);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Confirm-or-cancel dialog for game shortcuts. Its boolean argument decides whether cancel
     * also finishes the host. Confirm calls GameBoostPrefs.shouldCreateGameShortcutDefaultFalse
     * and then has the host create the shortcuts.
     */
    public static final class SuggestCreateGameShortcutDialogFragment extends BaseDialogFragment<GameBoostMainActivity> {

        private boolean shouldCancelFinish;

        /**
         * The flag is passed as a fragment argument, so it is still there when the fragment is
         * recreated.
         */
        public static SuggestCreateGameShortcutDialogFragment newInstance(boolean shouldCancelFinish) {
            Bundle args = new Bundle();
            args.putBoolean("shud_cancel_finish", shouldCancelFinish);
            SuggestCreateGameShortcutDialogFragment f = new SuggestCreateGameShortcutDialogFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments, shouldCancelFinish keeps its default false, so cancel only
                // dismisses.
                shouldCancelFinish = bundle.getBoolean("shud_cancel_finish", false);
            }
            View view = View.inflate(getContext(), R.layout.e3, null);
            Button mCancelButton = ((Button) view.findViewById(R.id.c4));
            Button mConfirmButton = ((Button) view.findViewById(R.id.cc));
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is null once the fragment is detached, and in that case the
                    // click does nothing.
                    Activity activity = getActivity();
                    if (activity != null) {
                        dismissInHost(getActivity());
                        if (shouldCancelFinish) {
                            log.detail("pressed cancel to finish activity");
                            activity.finish();
                        }
                    }
                }
            });
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameBoostMainActivity activity = (GameBoostMainActivity) getActivity();
                    GameBoostPrefs.shouldCreateGameShortcutDefaultFalse(activity);
                    if (activity != null) {
                        activity.onConfirmCreateGameShortcut();
                        dismissInHost(getActivity());
                    }
                }
            });
            // A dialog with no title whose whole body is the inflated view with the two buttons.
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.titleVisibility = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
