/*
 * Drives a view that shows theme colors and a loading indicator for newly installed games.
 * onResume pushes the current colors and indicator state and then subscribes to EventBus, and
 * onPause unsubscribes. While subscribed, color-change and game install/remove events update the
 * same view on the main thread.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.gameboost.GameBoostPrefs;
import com.alsato.boost.gameboost.model.GameBoostEmptyModel;
import com.alsato.boost.gameboost.model.GameBoostOtherModel;
import com.alsato.boost.main.ui.contract.SettingsContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedPresenter extends BasePresenter<SettingsContract.View2> implements SettingsContract.Presenter {

    private static final ThinkLog log = ThinkLog.getLogger(AdvancedPresenter.class);

    @Override
    public void onResume() {
        // The view field is copied once into a local, and the method returns early when no view is
        // attached.
        SettingsContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        // color triple
        ThemeColorManager.ColorTriple colorTriple = ThemeColorManager.getInstance(context).resolveColors(context);
        if(colorTriple != null) {
            view.showResult(colorTriple);
        }

        // new games
        if (GameBoostPrefs.shouldRemindNewGames(context)
                || (!GameBoostPrefs.hasOpenedGameBoost(context) && GameBoostPrefs.hasInitGames(context))) {
            view.setLoading(true);
        } else {
            view.setLoading(false);
        }

        // isRegistered guards against a second registration, which EventBus rejects, when onResume
        // runs again without a matching onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so no events reach the view
        // while it is paused.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers these events on the UI thread, so the view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(ThemeColorManager.ColorChangedEvent event) {
        SettingsContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        view.showResult(event.colors);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewGameInstallEvent(GameBoostEmptyModel event) {
        SettingsContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // Install and remove events change the indicator only when this preference allows it.
        // Otherwise the event is ignored.
        if (AppPrefs.shouldCheckToShowIndicatorForNewGames(view.getContext())) {
            view.setLoading(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewGameRemoveEvent(GameBoostOtherModel event) {
        SettingsContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        if (AppPrefs.shouldCheckToShowIndicatorForNewGames(view.getContext())) {
            view.setLoading(false);
        }
    }
}
