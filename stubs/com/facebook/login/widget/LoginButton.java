/* Stand-in for Facebook's LoginButton: a click logs a local user in or out, no network. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    static final String LOCAL_USER_ID = "local-user";

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        refreshText();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshText();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions == null ? new ArrayList<>() : new ArrayList<>(permissions);
    }

    @Override
    public boolean performClick() {
        // Toggles a fixed local token without a login screen or the read permissions, unlike
        // Facebook's button, which logs in through Facebook requesting them.
        if (AccessToken.getCurrentAccessToken() == null) {
            AccessToken.setCurrentAccessToken(new AccessToken(LOCAL_USER_ID));
        } else {
            AccessToken.setCurrentAccessToken(null);
        }
        refreshText();
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshText();
    }

    private void refreshText() {
        setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out of Facebook");
    }
}
