/*
 * Decides whether a cooling pass runs and feeds the view while it does. startCooling jumps
 * straight to showCooled when the last cool-down was at most three minutes ago and always-optimize
 * is off. Otherwise it shows the current temperature and starts a TemperatureTask, whose listener
 * forwards to showScanning and showCoolingResult. While resumed, the presenter is registered on
 * EventBus, so TemperatureEvent readings lower than the last one shown update the display.
 * Detaching the view drops the listener and cancels the task.
 */
package com.alsato.boost.cpucooler.ui.presenter;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.business.TemperatureSensor;
import com.alsato.boost.cpucooler.task.TemperatureTask;
import com.alsato.boost.cpucooler.event.TemperatureEvent;
import com.alsato.boost.cpucooler.ui.view.CpuCoolerContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerPresenter extends BasePresenter<CpuCoolerContract.View2>
        implements CpuCoolerContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(CpuCoolerPresenter.class);

    /**
     * Lowest temperature shown so far. It is set by startCooling and only decreases through
     * events; before that it is 0, so only a negative reading would pass.
     */
    private float lastTemperature;
    /**
     * Each callback copies view to a local and returns when it is null, so a task that finishes
     * after detach draws nothing.
     */
    private final TemperatureTask.TemperatureListener taskListener =
            new TemperatureTask.TemperatureListener() {
                @Override
                public final void onProgress(int progress) {
                    CpuCoolerContract.View2 view2 = view;
                    if (view2 == null) {
                        return;
                    }
                    view2.showCoolingResult(progress);
                }

                @Override
                public final void onCancelled() {
                    CpuCoolerContract.View2 view2 = view;
                    if (view2 == null) {
                        return;
                    }
                    view2.showScanning();
                }
            };
    private TemperatureTask temperatureTask;

    @Override
    public final void onViewDetached() {
        if (temperatureTask != null) {
            // Clearing the listener before cancelling means neither callback can reach the old
            // view.
            temperatureTask.listener = null;
            temperatureTask.cancel(true);
            temperatureTask = null;
        }
    }

    @Override
    public final void onResume() {
        // The check is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startCooling() {
        CpuCoolerContract.View2 view2 = view;
        if (view2 == null) {
            return;
        }

        TemperatureSensor cooler = TemperatureSensor.create(view2.getContext());
        long currentTimeMillis = System.currentTimeMillis();
        long lastCpuCoolDownTime = CpuCoolerPrefs.getLastCoolDownTime(cooler.context);
        // The run is due when the saved time lies in the future, for example after a clock change,
        // or when more than 180000 ms (three minutes) have passed; with the default 0 it is always
        // due. Example: saved 1,000,000 and now 1,100,000 gives 100,000 ms, so showCooled is used.
        boolean isOverTime = currentTimeMillis < lastCpuCoolDownTime
                || (currentTimeMillis - lastCpuCoolDownTime) > 180000L;

        if (isOverTime || AppPrefs.isAlwaysOptimizeEnabled(cooler.context)) {
            float currentTemperature = cooler.getTemperature(1);
            logger.detail("Temperature, " + currentTemperature);
            view2.showTemperature(currentTemperature);
            // This reading becomes the baseline that later events must go below.
            this.lastTemperature = currentTemperature;
            this.temperatureTask = new TemperatureTask(view2.getContext());
            this.temperatureTask.listener = taskListener;
            TaskRunner.execute(this.temperatureTask, new Void[0]);
        } else {
            view2.showCooled();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdateEvent(TemperatureEvent temperatureEvent) {
        CpuCoolerContract.View2 view2 = view;
        if (view2 == null) {
            return;
        }

        // Only show the new temperature when it is lower than the shown one.
        if (lastTemperature > temperatureEvent.temperature) {
            // Example: with 45.0 shown, an event of 43.5 updates the display and becomes the new
            // baseline, while 46.0 is ignored.
            view2.showTemperature(temperatureEvent.temperature);
            lastTemperature = temperatureEvent.temperature;
        }
    }
}
