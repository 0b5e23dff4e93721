/*
 * Turns platform connectivity events into one change signal that other code observes through
 * getStatusNotifier. From API 28 (P) it registers a default-network callback with
 * ConnectivityManager; below that it registers a broadcast receiver for the connectivity-change
 * action. Both forward each event as the same Whatever.INSTANCE value to a sender built by
 * ChangeSenderUtils.createDebounceChangeSender with 500L as its second argument.
 */
package com.smaato.sdk.core.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.ChangeSender;
import com.smaato.sdk.core.util.notifier.ChangeSenderUtils;

public class ConnectionStatusWatcher {

    private final ChangeSender<Whatever> statusSender = ChangeSenderUtils.createDebounceChangeSender(Whatever.INSTANCE, 500L);
    /**
     * Static, so shared by every instance: once set, later constructions on API 28 and above skip
     * registration.
     */
    private static SomaNetworkCallback networkCallback;

    ConnectionStatusWatcher(@NonNull final Logger logger, @NonNull final Application application) {
        Objects.requireNonNull(application, "Parameter application cannot be null for ConnectionStatusWatcher::new");
        Objects.requireNonNull(logger, "Parameter logger cannot be null for ConnectionStatusWatcher::new");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (networkCallback == null) {
                Objects.onNotNull(
                        (ConnectivityManager) application.getSystemService(ConnectivityManager.class),
                        this::registerNetworkCallback
                );
            }
        } else {
            // The receiver holds this instance's statusSender, so its broadcasts reach the
            // notifier this instance returns.
            final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            application.registerReceiver(new ConnectionBroadcastReceiver(statusSender), intentFilter);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void registerNetworkCallback(ConnectivityManager connectivityManager) {
        // Assigned before registration so the null check in the constructor sees it for any later
        // instance.
        networkCallback = new SomaNetworkCallback(statusSender);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public ChangeNotifier<Whatever> getStatusNotifier() {
        // The sender is handed out through its ChangeNotifier supertype.
        return statusSender;
    }

    final static class ConnectionBroadcastReceiver extends BroadcastReceiver {
        private final ChangeSender<Whatever> sender;

        private ConnectionBroadcastReceiver(@NonNull final ChangeSender<Whatever> changeSender) {
            this.sender = Objects.requireNonNull(changeSender,
                    "Parameter changeSender cannot be null for ConnectionBroadcastReceiver::new");
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The intent's contents are ignored; any connectivity broadcast only signals that
            // something changed.
            this.sender.newValue(Whatever.INSTANCE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final static class SomaNetworkCallback extends ConnectivityManager.NetworkCallback {

        private final ChangeSender<Whatever> sender;

        private SomaNetworkCallback(@NonNull final ChangeSender<Whatever> changeSender) {
            this.sender = Objects.requireNonNull(changeSender,
                    "Parameter changeSender cannot be null for SomaNetworkCallback::new");
        }

        @Override
        public final void onAvailable(@NonNull final Network network) {
            // Gaining and losing the default network send the same value, so observers cannot tell
            // them apart from the value alone.
            sender.newValue(Whatever.INSTANCE);
        }

        @Override
        public final void onLost(@NonNull final Network network) {
            sender.newValue(Whatever.INSTANCE);
        }
    }
}
