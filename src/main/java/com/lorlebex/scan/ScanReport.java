package com.lorlebex.scan;

import java.util.List;

import com.cloudscan.sdk.data.AppInfo;
import com.cloudscan.sdk.data.BaseResponse;

/**
 * Scan response carrying the per-package results parsed into AppInfo entries.
 */
public final class ScanReport extends BaseResponse {
    List<AppInfo> packages;
}
