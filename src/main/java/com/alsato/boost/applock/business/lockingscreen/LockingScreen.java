/*
 * Contract for a lock screen that can be shown, checked for visibility, dismissed, and set up per
 * package and disguise mode.
 */
package com.alsato.boost.applock.business.lockingscreen;

public interface LockingScreen {
    void show();
    boolean isShowing();
    void dismiss();
    void setPackageName(String packageName);
    void setDisguiseMode(boolean disguiseMode);
}
