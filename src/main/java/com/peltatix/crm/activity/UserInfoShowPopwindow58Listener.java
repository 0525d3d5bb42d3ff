package com.peltatix.crm.activity;

import android.widget.PopupWindow;

/**
 * When its popup is dismissed, calls _lambda_showPopwindow_58 on the UserInfo given to create; it
 * holds that activity for as long as it lives.
 */
final class UserInfoShowPopwindow58Listener implements PopupWindow.OnDismissListener {
    private final UserInfo userInfo;

    private UserInfoShowPopwindow58Listener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static PopupWindow.OnDismissListener get(UserInfo whichActivity) {
        return new UserInfoShowPopwindow58Listener(whichActivity);
    }

    public static PopupWindow.OnDismissListener create(UserInfo whichActivity) {
        return new UserInfoShowPopwindow58Listener(whichActivity);
    }

    @Override
    public void onDismiss() {
        this.userInfo._lambda_showPopwindow_58();
    }
}
