/*
 * Returns the application context, falling back to the given context when it reports none.
 */
package com.apptimize;

import android.content.Context;

/**
 * Context helpers.
 */
class ContextUtils {
    static Context applicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
