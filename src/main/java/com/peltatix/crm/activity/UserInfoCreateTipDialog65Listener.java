package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_createTipDialog_65 on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoCreateTipDialog65Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoCreateTipDialog65Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoCreateTipDialog65Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoCreateTipDialog65Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_createTipDialog_65(view);
    }
}
