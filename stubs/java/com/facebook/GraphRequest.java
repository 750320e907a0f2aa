// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not rebuilt): answers /me and
// /me/friends for the signed-in stand-in account from facebook-accounts.json, with no network.
// The callback runs on the main thread, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The method argument is ignored and parameters never shape the answer, unlike the SDK, where
     * fields choose what /me returns.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which fetches on a background thread, this builds the answer at once on the
     * calling thread; only the callback is posted.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = token == null ? null : FacebookSdk.account(token.getUserId());
        if (me == null) {
            return null;
        }
        try {
            if (path.equals("/me")) {
                return new JSONObject().put("id", me.getString("id")).put("name", me.getString("name"))
                        .put("email", me.optString("email")).put("gender", me.optString("gender"));
            }
            if (path.equals("/me/friends")) {
                JSONArray data = new JSONArray();
                JSONArray ids = me.optJSONArray("friends");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject friend = FacebookSdk.account(ids.getString(i));
                    if (friend != null) {
                        data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name")));
                    }
                }
                return new JSONObject().put("data", data);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
