package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onToolbarBackClick on the UserInfo given to create, and keeps that activity
 * referenced while the listener is held.
 */
final class UserInfoBackClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoBackClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoBackClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoBackClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onToolbarBackClick(view);
    }
}
