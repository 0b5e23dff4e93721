package com.alsato.boost.applock.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.prime.R;
import com.welvelix.common.util.system.SystemUtils;

/**
 * Shows the hints of the locking screens that are not part of a screen, such as the re-locking
 * hint of delay lock. It is not a view of its own; the hint is a toast above the bottom edge.
 */
public class LockScreenView {

    final Context context;
    final int toastOffsetY;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LockScreenView(Context context) {
        this.context = context.getApplicationContext();
        this.toastOffsetY = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void showReLockingHints() {
        handler.post(new ShowReLockingHintRunnable(this));
    }

    /**
     * Shows the a5e message as a short toast at bottom centre, raised by toastOffsetY.
     */
    static final class ShowReLockingHintRunnable implements Runnable {

        final LockScreenView lockScreenView;

        public ShowReLockingHintRunnable(LockScreenView lockScreenView) {
            this.lockScreenView = lockScreenView;
        }

        @Override
        public final void run() {
            try {
                LayoutInflater inflater = (LayoutInflater) lockScreenView.context.getSystemService("layout_inflater");
                boolean useDefaultToast = SystemUtils.shouldUseDefaultToast();
                // Falls back to the stock toast when SystemUtils asks for it or no inflater is
                // available. Both paths use the same gravity and offset.
                if (useDefaultToast || inflater == null) {
                    Toast toast = Toast.makeText(lockScreenView.context.getApplicationContext(), R.string.a5e, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, lockScreenView.toastOffsetY);
                    toast.show();
                } else {
                    // With a null parent, the root layout params in R.layout.jq are not applied, and
                    // the toast supplies its own.
                    @SuppressLint("InflateParams") View toastViewLayout = inflater.inflate(R.layout.jq, null);
                    TextView textTextView = toastViewLayout.findViewById(R.id.text);
                    textTextView.setText(R.string.a5e);
                    Toast toast = new Toast(lockScreenView.context.getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastViewLayout);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, lockScreenView.toastOffsetY);
                    toast.show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}
