/*
 * Stand-in for the Facebook log-in SDK, a sign-in service that is on no machine here (see README).
 * A request to the service'"'"'s graph is never sent from here.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }
}
