package com.alsato.boost.antivirus.ui.result;

/**
 * A titled group of scan results; its item count also serves as its view type, so an empty group
 * is hidden.
 */
public abstract class ScanResultGroup {

    public abstract int getItemCount();

    public String title;

    public int iconResId;
}
