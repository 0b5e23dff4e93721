/*
 * Wraps another Runnable and forwards run to it unchanged, so the wrapped runnable must be
 * non-null by the time run is called.
 */
package com.welvelix.common.ui.dialog;

public final class DelegatingRunnable
        implements Runnable {
    @SuppressWarnings("unused")
    final ProgressDialogFragment fragment;
    final Runnable runnable;

    public DelegatingRunnable(ProgressDialogFragment dialogFragment, Runnable runnable) {
        this.fragment = dialogFragment;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }
}
