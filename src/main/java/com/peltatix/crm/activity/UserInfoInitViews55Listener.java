package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_initViews_55 on the UserInfo given to create, and keeps that
 * activity referenced while the listener is held.
 */
final class UserInfoInitViews55Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoInitViews55Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoInitViews55Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoInitViews55Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_initViews_55(view);
    }
}
