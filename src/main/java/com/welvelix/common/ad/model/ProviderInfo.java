/*
 * Describes one ad provider for a placement: a provider string of the form name-id, parsed into
 * its two parts and kept with its config object. toString prints the raw string followed by the
 * placement id in brackets.
 */
package com.welvelix.common.ad.model;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.ConfigObject;

public final class ProviderInfo {
    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.decrypt("260B3F1630111F030A1D2131131F1316"));

    public String providerId;
    public String placementId;
    public String providerName;
    public String providerStr;
    public ConfigObject providerConfig;

    public ProviderInfo(String providerStr, String placementId, ConfigObject providerConfig) {
        this.placementId = placementId;
        this.providerStr = providerStr;
        this.providerConfig = providerConfig;
        // Provider string has the form "<name>-<id>"
        final String[] split = this.providerStr.split("-");
        // With fewer than two parts, providerName and providerId stay null and only a debug
        // message is logged; String.split drops trailing empties, so "foo-" yields one part, and
        // for "a-b-c" the third part is ignored.
        if (split.length > 1) {
            this.providerName = split[0].trim();
            this.providerId = split[1].trim();
            return;
        }
        logger.debug("ProviderStr is in wrong format. Provider: " + this.providerStr);
    }

    @Override
    public final String toString() {
        return this.providerStr + "[" + this.placementId + "]";
    }
}
