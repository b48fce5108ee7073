/** Stand-in for the Facebook SDK's LoginButton: a Button whose performClick starts a LoginManager login with its read permissions for the activity that is its context (plain stand-in, no network). */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Always starts a login; the real button offers logout when already signed in.
        LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
        return true;
    }
}
