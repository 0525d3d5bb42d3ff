package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_new_59 on the UserInfo given to create, and keeps that activity
 * referenced while the listener is held.
 */
final class UserInfoNew59Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoNew59Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoNew59Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoNew59Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_new_59(view);
    }
}
