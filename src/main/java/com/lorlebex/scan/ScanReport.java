package com.lorlebex.scan;

import java.util.List;

import com.scanner.sdk.data.AppInfo;
import com.scanner.sdk.data.BaseResponse;

/**
 * Scan response carrying the per-package results parsed into AppInfo entries.
 */
public final class ScanReport extends BaseResponse {
    List<AppInfo> packages;
}
