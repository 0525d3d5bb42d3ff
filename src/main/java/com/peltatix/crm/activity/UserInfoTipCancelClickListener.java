package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onTipCancelClick on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoTipCancelClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoTipCancelClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoTipCancelClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoTipCancelClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onTipCancelClick(view);
    }
}
