package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_initViews_56 on the UserInfo given to create, and keeps that
 * activity referenced while the listener is held.
 */
final class UserInfoInitViews56Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoInitViews56Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoInitViews56Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoInitViews56Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_initViews_56(view);
    }
}
