package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onToolbarSaveClick on the UserInfo given to create, and keeps that activity
 * referenced while the listener is held.
 */
final class UserInfoSaveClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoSaveClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoSaveClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoSaveClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onToolbarSaveClick(view);
    }
}
