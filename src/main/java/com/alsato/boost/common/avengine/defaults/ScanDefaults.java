package com.alsato.boost.common.avengine.defaults;

/**
 * Read into the CREATE TABLE text, so changing it later leaves existing tables' default as
 * created.
 */
public final class ScanDefaults
{
    // Default value of the scan_score column
    public static int defaultScanScore = -100;
}
