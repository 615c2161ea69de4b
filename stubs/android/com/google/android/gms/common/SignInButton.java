/*
 * Stand-in for Google sign-in, a sign-in service that is on no machine here (see README).
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_ICON_ONLY = 2;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Google");
    }

    public void setSize(int buttonSize) {
    }
}
