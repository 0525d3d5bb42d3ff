package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to _lambda_showPopwindow_57 on the UserInfo given to create, keeping a
 * reference to that activity while held.
 */
final class UserInfoShowPopwindow57Listener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoShowPopwindow57Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoShowPopwindow57Listener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoShowPopwindow57Listener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo._lambda_showPopwindow_57(view);
    }
}
