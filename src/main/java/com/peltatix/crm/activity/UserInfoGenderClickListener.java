package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onGenderPopupClick on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoGenderClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoGenderClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoGenderClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoGenderClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onGenderPopupClick(view);
    }
}
