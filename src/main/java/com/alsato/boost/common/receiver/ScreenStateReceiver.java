package com.alsato.boost.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the screen turns on or off, so monitors can sample only while the
 * screen is on. Registers itself for SCREEN_ON/SCREEN_OFF on first use.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {

    private static volatile ScreenStateReceiver instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ScreenStateReceiver() {
    }

    public static ScreenStateReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenStateReceiver.class) {
                if (instance == null) {
                    ScreenStateReceiver receiver = new ScreenStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    context.getApplicationContext().registerReceiver(receiver, filter);
                    instance = receiver;
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        for (Listener listener : listeners) {
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            }
        }
    }

    public interface Listener {
        void onScreenOn();

        void onScreenOff();
    }
}
