/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 * Initialising it starts a new process'"'"'s profile tracking: trackers of an earlier application are
 * dropped, as they would be with that process.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (context.getApplicationContext() != applicationContext) {
            applicationContext = context.getApplicationContext();
            ProfileTracker.TRACKERS.clear();
            Profile.setCurrentProfile(null);
        }
    }
}
