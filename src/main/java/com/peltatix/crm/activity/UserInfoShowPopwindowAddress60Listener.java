package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_showPopwindowAddress_60 on the UserInfo given to create, keeping
 * a reference to that activity while held.
 */
final class UserInfoShowPopwindowAddress60Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoShowPopwindowAddress60Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoShowPopwindowAddress60Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoShowPopwindowAddress60Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_showPopwindowAddress_60(view);
    }
}
