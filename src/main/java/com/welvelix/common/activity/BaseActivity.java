package com.welvelix.common.activity;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.app.AppStateController;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the app's activities. A dialog fragment cannot be committed once the activity has saved
 * its state, so while the activity is paused, shows and dismissals wait for the next resume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True while paused or finishing: no dialog may be shown now.
     */
    public boolean dialogBlocked = false;
    public boolean paused = false;

    private final List<Runnable> pendingDialogActions = new ArrayList<>();
    private long createdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdTime = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        dialogBlocked = isFinishing();
        if (AppStateController.getInstance().languageChangedTime > createdTime) {
            recreate();
            return;
        }
        List<Runnable> actions = new ArrayList<>(pendingDialogActions);
        pendingDialogActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        dialogBlocked = true;
        super.onPause();
    }

    @Override
    public void finish() {
        dialogBlocked = true;
        pendingDialogActions.clear();
        super.finish();
    }

    public void showDialog(final DialogFragment dialogFragment, final String tag) {
        if (isFinishing()) {
            return;
        }
        if (dialogBlocked) {
            pendingDialogActions.add(new PendingShow(dialogFragment, tag));
            return;
        }
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        showDialog(dialogFragment, tag);
    }

    /**
     * Dismisses a shown dialog now, or at the host's next resume while the host is paused.
     */
    public static void dismissDialog(final DialogFragment dialogFragment) {
        FragmentActivity host = dialogFragment.getActivity();
        if (host == null || !dialogFragment.isAdded()) {
            return;
        }
        if (host instanceof BaseActivity && ((BaseActivity) host).dialogBlocked && !host.isFinishing()) {
            ((BaseActivity) host).pendingDialogActions.add(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(dialogFragment);
                }
            });
            return;
        }
        dialogFragment.dismissAllowingStateLoss();
    }

    public void dismissDialogFragment(String tag) {
        // A dialog still waiting to be shown is just dropped.
        for (int i = pendingDialogActions.size() - 1; i >= 0; i--) {
            Runnable action = pendingDialogActions.get(i);
            if (action instanceof PendingShow && tag.equals(((PendingShow) action).tag)) {
                pendingDialogActions.remove(i);
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            dismissDialog((DialogFragment) fragment);
        }
    }

    public void dismissDialogByTag(String tag) {
        dismissDialogFragment(tag);
    }

    private final class PendingShow implements Runnable {
        final DialogFragment dialogFragment;
        final String tag;

        PendingShow(DialogFragment dialogFragment, String tag) {
            this.dialogFragment = dialogFragment;
            this.tag = tag;
        }

        @Override
        public void run() {
            showDialog(dialogFragment, tag);
        }
    }
}
