/*
 * Stand-in for Google sign-in, a sign-in service that is on no machine here (see README).
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
