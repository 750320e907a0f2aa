// Stand-in for the Facebook SDK's LoginButton (sign-in service, not rebuilt): a plain button that,
// when tapped, signs in the stand-in account chosen by the setting nicecar.fb.account and hands
// its token to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Facebook 登入");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        setReadPermissions(Arrays.asList(permissions));
    }

    /**
     * Permissions are ignored here; the SDK passes them to its login request.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in at once with no login screen, unlike the SDK.
     */
    private void signIn() {
        if (callback == null) {
            return;
        }
        JSONObject account = FacebookSdk.chosenAccount();
        if (account == null) {
            callback.onError(new FacebookException("no such stand-in account"));
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.optString("id"));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
