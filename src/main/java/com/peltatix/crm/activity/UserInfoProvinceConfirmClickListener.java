package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onProvinceConfirmClick on the UserInfo given to create, keeping
 * a reference to that activity while held.
 */
final class UserInfoProvinceConfirmClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoProvinceConfirmClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoProvinceConfirmClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoProvinceConfirmClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onProvinceConfirmClick(view);
    }
}
