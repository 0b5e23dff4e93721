package com.lorlebex.scan;

@SuppressWarnings("unused")
final class ScanException extends Exception {
    /**
     * Defaults to 1 unless a caller sets another code.
     */
    public int errorCode = 1;

    public ScanException() {}
}
