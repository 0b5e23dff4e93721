/*
 * A junk finding created with no name, description or icon, and type zero.
 */
package com.alsato.boost.antivirus.model;

public final class JunkScanItem extends ThreatItem {

    protected JunkScanItem() {
        super(null, null, 0, 0);
    }
}
