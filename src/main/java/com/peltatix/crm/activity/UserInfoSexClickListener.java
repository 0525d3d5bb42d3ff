package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onSexLayoutClick on the UserInfo given to create, and keeps that
 * activity referenced while the listener is held.
 */
final class UserInfoSexClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoSexClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoSexClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoSexClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onSexLayoutClick(view);
    }
}
