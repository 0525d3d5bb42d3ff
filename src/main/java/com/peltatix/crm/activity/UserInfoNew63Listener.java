package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_new_63 on the UserInfo given to create, and keeps that activity
 * referenced while the listener is held.
 */
final class UserInfoNew63Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoNew63Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoNew63Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoNew63Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_new_63(view);
    }
}
