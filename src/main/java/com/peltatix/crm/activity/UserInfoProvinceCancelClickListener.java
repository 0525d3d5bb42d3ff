package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onProvinceCancelClick on the UserInfo given to create, keeping
 * a reference to that activity while held.
 */
final class UserInfoProvinceCancelClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoProvinceCancelClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoProvinceCancelClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoProvinceCancelClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onProvinceCancelClick(view);
    }
}
