/*
 * Keeps this screen's colors in step with the theme. onResume applies the current colors and
 * subscribes to color-change events, and onPause unsubscribes. Each event is handled on the main
 * thread and passes the new colors to the attached view, if any.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.main.ui.contract.BoostContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MorePresenter extends BasePresenter<BoostContract.View> implements BoostContract.Presenter {
    private static final ThinkLog log = ThinkLog.getLogger(MorePresenter.class);

    @Override
    public void onResume() {
        BoostContract.View view = this.view;
        if (view == null) {
            return;
        }
        // update theme here
        ThemeColorManager.ColorTriple colorTriple =
                ThemeColorManager.getInstance(view.getContext()).resolveColors(view.getContext());
        if (colorTriple != null) {
            view.showResult(colorTriple);
        }

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(ThemeColorManager.ColorChangedEvent event) {
        BoostContract.View view = this.view;
        // Covers events that arrive after the view has detached.
        if (view == null) {
            return;
        }

        view.showResult(event.colors);
    }
}
