/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 */
package com.facebook;

public class GraphResponse {
}
