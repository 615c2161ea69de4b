/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 * No log-in screen of the service is started, so no result comes back to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
