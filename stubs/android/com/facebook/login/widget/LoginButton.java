// Stand-in for the Facebook Android SDK's LoginButton: a button that starts the stand-in
// FacebookActivity for result (request code 64206) from the Activity it sits in.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.FacebookActivity;

import java.util.List;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        // The stand-in's login asks for no permissions.
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Activity activity = activity();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), FacebookActivity.REQUEST_CODE);
        return true;
    }

    private Activity activity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                throw new IllegalStateException("LoginButton is not inside an Activity");
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
