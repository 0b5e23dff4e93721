package com.alsato.boost.antivirus.ui.result;

/**
 * A titled group of scan results; mCount is kept apart from getItemCount.
 */
public abstract class ScanResultGroup {

    public abstract int getItemCount();

    public String mTitle;

    public int mCount;
}
