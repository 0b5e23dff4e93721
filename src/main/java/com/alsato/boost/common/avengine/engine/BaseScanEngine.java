/*
 * Stores the application context, so engines never hold the context they were given.
 */
package com.alsato.boost.common.avengine.engine;

import android.content.Context;

abstract class BaseScanEngine implements ScanEngine {
    Context appContext;

    BaseScanEngine(Context context) {
        appContext = context.getApplicationContext();
    }
}
