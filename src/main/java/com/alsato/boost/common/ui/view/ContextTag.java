/*
 * Pairs a string key with the application context of the given context.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;

public final class ContextTag {
    public Context appContext;
    public String key;

    public ContextTag(Context appContext, String key){
        this.appContext = appContext.getApplicationContext();
        this.key = key;
    }
}
