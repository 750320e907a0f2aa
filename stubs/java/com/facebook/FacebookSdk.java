// Stand-in for the Facebook SDK (sign-in service, not rebuilt): keeps the application context and
// reads the stand-in accounts from facebook-accounts.json on the classpath. The account that signs
// in is chosen by the system property nicecar.fb.account (a Facebook id); the first one otherwise.
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FacebookSdk {
    private static Context context;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize here; the SDK throws when not initialized.
        return context;
    }

    static JSONArray accounts() {
        try (InputStream in = FacebookSdk.class.getClassLoader().getResourceAsStream("facebook-accounts.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("facebook-accounts.json", e);
        }
    }

    /** The account with this id, or null. */
    static JSONObject account(String id) {
        JSONArray all = accounts();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.optJSONObject(i);
            if (a.optString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account chosen by the setting nicecar.fb.account. */
    public static JSONObject chosenAccount() {
        String id = System.getProperty("nicecar.fb.account");
        return id == null ? accounts().optJSONObject(0) : account(id);
    }
}
