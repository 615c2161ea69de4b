/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
