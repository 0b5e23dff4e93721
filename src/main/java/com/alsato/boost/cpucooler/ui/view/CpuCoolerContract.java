/*
 * Defines both sides of the cooler screen's contract: the presenter calls View2's display methods,
 * and the view calls startCooling once when it starts fresh.
 */
package com.alsato.boost.cpucooler.ui.view;

import android.content.Context;

import com.welvelix.common.ui.mvp.MvpView;

public interface CpuCoolerContract {
    interface View2 extends MvpView {
        Context getContext();

        void showScanning();

        /**
         * progress is shown as the number of degrees the temperature dropped.
         */
        void showCoolingResult(int progress);

        void showTemperature(float temperature);

        void showCooled();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void startCooling();
    }
}
