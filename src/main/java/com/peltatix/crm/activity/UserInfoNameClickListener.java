package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onNameLayoutClick on the UserInfo given to create, and keeps that
 * activity referenced while the listener is held.
 */
final class UserInfoNameClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoNameClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoNameClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoNameClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onNameLayoutClick(view);
    }
}
