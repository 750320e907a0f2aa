// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt): the token of the
// stand-in account signed in by LoginButton, kept in the app's preferences across launches as the
// SDK keeps it.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class AccessToken {
    private final String token;
    private final String userId;

    /**
     * Keeps only the token and user ID; the SDK's token also carries expiry and permissions.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        String token = prefs().getString("token", null);
        return token == null ? null : new AccessToken(token, prefs().getString("userId", null));
    }

    public static void setCurrentAccessToken(AccessToken token) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (token != null) {
            editor.putString("token", token.token).putString("userId", token.userId);
        }
        editor.commit();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
