/*
 * Hands the Smaato SDK's process-lifecycle initializer to AdContentProviderBase as the content
 * provider for the vendor "Smaato".
 */
package com.welvelix.common.ad.smaato;

import android.content.ContentProvider;

import com.smaato.sdk.core.lifecycle.ProcessLifecycleOwnerInitializer;
import com.welvelix.common.ad.contentprovider.AdContentProviderBase;

public class SmaatoProvider extends AdContentProviderBase {
    public SmaatoProvider() {
        super("Smaato");
    }

    @Override
    public ContentProvider createContentProvider() {
        return new ProcessLifecycleOwnerInitializer();
    }
}
