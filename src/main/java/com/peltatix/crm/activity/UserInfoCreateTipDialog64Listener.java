package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_createTipDialog_64 on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoCreateTipDialog64Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoCreateTipDialog64Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoCreateTipDialog64Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoCreateTipDialog64Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_createTipDialog_64(view);
    }
}
