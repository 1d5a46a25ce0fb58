/*
 * Stand-in for the Facebook SDK's GraphRequest (Facebook's servers do not run here): the
 * me-request answers about the account that the AccessToken names, on the main thread, with a JSON
 * object of the fields asked for in the "fields" parameter (comma separated; "name" when none is
 * asked). "name" is the account's name; "email" is its email when the sign-in asked for the
 * "email" permission.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "name").split(",")) {
                        field = field.trim();
                        if (field.equals("name")) {
                            me.put("name", accessToken.name);
                        } else if (field.equals("email") && accessToken.permissions.contains("email")) {
                            me.put("email", accessToken.email);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
