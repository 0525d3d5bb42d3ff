package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onTipExitClick on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoTipExitClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoTipExitClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoTipExitClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoTipExitClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onTipExitClick(view);
    }
}
