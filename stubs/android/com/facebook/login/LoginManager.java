/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 */
package com.facebook.login;

import com.facebook.Profile;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
