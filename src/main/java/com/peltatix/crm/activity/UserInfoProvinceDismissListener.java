package com.peltatix.crm.activity;

import android.widget.PopupWindow;

/**
 * When its popup is dismissed, calls onProvincePopupDismiss on the UserInfo given to
 * create; it holds that activity for as long as it lives.
 */
final class UserInfoProvinceDismissListener implements PopupWindow.OnDismissListener {
    private final UserInfo userInfo;

    private UserInfoProvinceDismissListener(UserInfo whichActivity) {
        this.userInfo = whichActivity;
    }

    private static PopupWindow.OnDismissListener get(UserInfo whichActivity) {
        return new UserInfoProvinceDismissListener(whichActivity);
    }

    public static PopupWindow.OnDismissListener create(UserInfo whichActivity) {
        return new UserInfoProvinceDismissListener(whichActivity);
    }

    @Override
    public void onDismiss() {
        this.userInfo.onProvincePopupDismiss();
    }
}
