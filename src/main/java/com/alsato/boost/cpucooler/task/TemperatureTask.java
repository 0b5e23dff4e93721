/*
 * Computes the sensor's progress value in runTask and hands the integer to a listener in onFinish.
 * onStart forwards to listener.onCancelled, which the presenter maps to showing the scanning
 * state. The presenter sets listener after construction and clears it before cancelling, so
 * callbacks only reach a view that is still attached.
 */
package com.alsato.boost.cpucooler.task;

import android.content.Context;

import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.welvelix.common.task.BaseAsyncTask;

public final class TemperatureTask extends BaseAsyncTask<Void, Void, Integer> {

    private CpuCoolerManager manager;
    public TemperatureListener listener;

    public TemperatureTask(Context context) {
        manager = CpuCoolerManager.getInstance(context);
    }

    @Override
    public final void onStart() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public final Integer runTask(Void[] params) {
        return manager.cooler.getProgress();
    }

    @Override
    public final void onFinish(Integer progress) {
        TemperatureListener current = listener;
        if (current != null) {
            current.onProgress(progress);
        }
    }

    public interface TemperatureListener {
        void onProgress(int progress);

        void onCancelled();
    }
}
