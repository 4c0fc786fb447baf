// Stand-in for the Facebook SDK's LoginButton (sign-in service, not rebuilt): a button that runs the app's
// click listener and then starts the sign-in screen for a result (LoginManager.REQUEST_CODE).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private OnClickListener appListener;
    private ArrayList<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every click starts the sign-in screen, even with a current token, unlike the SDK's
        // button, which offers to log out while an account is signed in.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appListener != null) appListener.onClick(v);
                Context c = getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper)
                    c = ((ContextWrapper) c).getBaseContext();
                if (c instanceof Activity) {
                    Intent intent = new Intent(LoginManager.ACTION_LOGIN)
                            .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, permissions);
                    ((Activity) c).startActivityForResult(intent, LoginManager.REQUEST_CODE);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }
}
