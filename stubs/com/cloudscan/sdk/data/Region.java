// Stand-in for the vendor cloud-scan SDK's server region.
package com.cloudscan.sdk.data;

public enum Region {
    INTL, CHN
}
