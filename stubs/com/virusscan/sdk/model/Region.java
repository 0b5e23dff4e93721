// Stand-in for the antivirus engine SDK's server region.
package com.virusscan.sdk.model;

public enum Region {
    INTL, CHN
}
