/*
 * Concrete AdPlacement that adds nothing, so the base class's behavior can be used as is.
 */
package com.welvelix.common.ad.placement;

import android.content.Context;

public final class DefaultAdPlacement extends AdPlacement {
    public DefaultAdPlacement(Context context, String str) {
        super(context, str);
    }
}
