package com.peltatix.crm.activity;

import android.widget.PopupWindow;

/**
 * When its popup is dismissed, calls onGenderPopupDismiss on the UserInfo given to create; it
 * holds that activity for as long as it lives.
 */
final class UserInfoGenderDismissListener implements PopupWindow.OnDismissListener {
    private final UserInfo userInfo;

    private UserInfoGenderDismissListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static PopupWindow.OnDismissListener get(UserInfo whichActivity) {
        return new UserInfoGenderDismissListener(whichActivity);
    }

    public static PopupWindow.OnDismissListener create(UserInfo whichActivity) {
        return new UserInfoGenderDismissListener(whichActivity);
    }

    @Override
    public void onDismiss() {
        this.userInfo.onGenderPopupDismiss();
    }
}
