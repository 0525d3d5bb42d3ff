package com.peltatix.crm.activity;

import android.view.View;

/**
 * Forwards each click to onAddressLayoutClick on the UserInfo given to create, and keeps that
 * activity referenced while the listener is held.
 */
final class UserInfoAddressClickListener implements View.OnClickListener {
    private final UserInfo userInfo;

    private UserInfoAddressClickListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static View.OnClickListener get(UserInfo whichActivity) {
        return new UserInfoAddressClickListener(whichActivity);
    }

    public static View.OnClickListener create(UserInfo whichActivity) {
        return new UserInfoAddressClickListener(whichActivity);
    }

    @Override
    public void onClick(View view) {
        this.userInfo.onAddressLayoutClick(view);
    }
}
