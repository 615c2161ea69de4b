/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 * The token of a log-in; the stand-in issues none.
 */
package com.facebook;

public class AccessToken {
}
