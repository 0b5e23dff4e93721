package com.alsato.boost.antivirus.ui.result;

/**
 * A titled group of scan results; a group with no items is hidden from the list.
 */
public abstract class ScanResultGroup {

    public abstract int getItemCount();

    public String title;

    public int iconResId;
}
