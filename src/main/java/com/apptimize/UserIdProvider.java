/*
 * Fills the static id from storage only while it is still null, so a stored value, once read, is
 * kept for later calls.
 */
package com.apptimize;

import android.content.Context;

/**
 * Holds the user id, read back at start-up from the one stored in the preferences.
 */
class UserIdProvider {
    static String userId;

    static void initialize(Context context) {
        if (userId == null) {
            userId = AppInfoHelper.readStoredString(context);
        }
    }
}
