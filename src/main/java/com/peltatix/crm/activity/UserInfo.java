/*
 * Shows the stored mobile number and registration date, and lets the user edit a name, a gender
 * and a province. These three values are kept only in the USER shared preferences, under keys
 * suffixed with the current uuid. Clicks reach package-private handler methods through small
 * listener classes, each created with this activity. Gender and province are picked in bottom
 * PopupWindows that share the popupWindow field and dim the window while shown, and their dismiss
 * listeners restore full opacity. Saving writes the three values and finishes, while Back compares
 * the screen with the stored values and asks for confirmation when they differ.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.wheel.widget.WheelView;
import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 个人信息：显示手机号和注册时间（登录、注册时保存），可修改姓名、性别和地址（省份）。
 * 服务器没有个人资料的接口，资料按用户保存在 USER 中（name、sex、address 后接 uuid）。
 */
public class UserInfo extends BaseActivity {
    private TextView phoneTv;
    private TextView regTimeTv;
    private EditText nameEdit;
    private TextView sexTv;
    private TextView addressTv;
    /**
     * Holds whichever bottom popup was shown last; showBottomPopup replaces it, and the click
     * handlers dismiss through it.
     */
    private PopupWindow popupWindow;
    /**
     * Set each time the province popup is built, and read by onProvinceConfirmClick for its
     * current item.
     */
    private WheelView provinceWheel;
    /**
     * Province names from resources, loaded in onCreate before initToolbar so the wheel and the
     * preselection lookup have data.
     */
    private String[] provinces;
    private Dialog tipDialog;

    /**
     * These initializers run during construction, before onCreate, and the create methods only
     * store the reference to this activity.
     */
    private View.OnClickListener backListner = UserInfoBackClickListener.create(this);
    private View.OnClickListener saveListener = UserInfoSaveClickListener.create(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        provinces = getResources().getStringArray(R.array.acc_provinces);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setBackListner(backListner);
        mToolbarHelper.setRightButton("保存", saveListener);
        mToolbarHelper.setTitle("个人信息");
        // Views are bound through initToolbar, after the toolbar is configured.
        initViews();
    }

    @Override
    public void initViews() {
        phoneTv = (TextView) findViewById(R.id.user_phone);
        regTimeTv = (TextView) findViewById(R.id.user_reg_time);
        nameEdit = (EditText) findViewById(R.id.user_name);
        sexTv = (TextView) findViewById(R.id.user_sex);
        addressTv = (TextView) findViewById(R.id.user_address);

        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        phoneTv.setText(sp.getString("mobile", ""));
        // reg_time 是服务器给的秒数
        long rgsTime = sp.getLong("rgsTime", 0);
        // A zero or missing value leaves the date label as laid out. Otherwise the seconds are
        // multiplied by 1000 for Date, so 1500 becomes 1500000 ms.
        if (rgsTime > 0) {
            regTimeTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(rgsTime * 1000)));
        }
        // Because of the uuid-suffixed keys, values saved under one uuid are not shown under
        // another.
        nameEdit.setText(sp.getString(key("name"), ""));
        sexTv.setText(sp.getString(key("sex"), ""));
        addressTv.setText(sp.getString(key("address"), ""));

        findViewById(R.id.user_name_layout).setOnClickListener(UserInfoNameClickListener.create(this));
        findViewById(R.id.user_sex_layout).setOnClickListener(UserInfoSexClickListener.create(this));
        findViewById(R.id.user_address_layout).setOnClickListener(UserInfoAddressClickListener.create(this));
    }

    @Override
    public void refresh() {

    }

    //点击姓名行：编辑姓名
    void onNameLayoutClick(View v) {
        nameEdit.requestFocus();
        // Places the cursor after the last character before raising the keyboard.
        nameEdit.setSelection(nameEdit.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only requests the keyboard, and the system may decline to show it.
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    //点击性别行
    void onSexLayoutClick(View v) {
        showPopwindow();
    }

    //点击地址行
    void onAddressLayoutClick(View v) {
        showPopwindowAddress();
    }

    /**
     * 选择性别的弹窗
     */
    private void showPopwindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_gender, null);
        View.OnClickListener listener = UserInfoGenderClickListener.create(this);
        view.findViewById(R.id.gender_male).setOnClickListener(listener);
        view.findViewById(R.id.gender_female).setOnClickListener(listener);
        view.findViewById(R.id.gender_cancel).setOnClickListener(listener);
        showBottomPopup(view, UserInfoGenderDismissListener.create(this));
    }

    void onGenderPopupClick(View v) {
        // Cancel matches neither id, so it only dismisses the popup and the label keeps its value.
        if (v.getId() == R.id.gender_male) {
            sexTv.setText(R.string.acc_male);
        } else if (v.getId() == R.id.gender_female) {
            sexTv.setText(R.string.acc_female);
        }
        // Dismissing fires the dismiss listener, which restores window opacity.
        popupWindow.dismiss();
    }

    void onGenderPopupDismiss() {
        setWindowAlpha(1f);
    }

    /**
     * 选择省份的弹窗
     */
    private void showPopwindowAddress() {
        View view = getLayoutInflater().inflate(R.layout.popup_company_information, null);
        provinceWheel = (WheelView) view.findViewById(R.id.tag_company_pop);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        ((TextView) view.findViewById(R.id.popup_title)).setText("选择省份");
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, provinces));
        // Preselects the stored province. A value that is not in the list gives -1 and falls back
        // to the first entry.
        int index = Arrays.asList(provinces).indexOf(addressTv.getText().toString());
        provinceWheel.setCurrentItem(index < 0 ? 0 : index);
        btnCancel.setOnClickListener(UserInfoProvinceCancelClickListener.create(this));
        btnConfirm.setOnClickListener(UserInfoProvinceConfirmClickListener.create(this));
        showBottomPopup(view, UserInfoProvinceDismissListener.create(this));
    }

    void onProvinceCancelClick(View v) {
        popupWindow.dismiss();
    }

    void onProvinceConfirmClick(View v) {
        // The wheel's current item indexes the same provinces array the adapter displays.
        addressTv.setText(provinces[provinceWheel.getCurrentItem()]);
        popupWindow.dismiss();
    }

    void onProvincePopupDismiss() {
        setWindowAlpha(1f);
    }

    private void showBottomPopup(View view, PopupWindow.OnDismissListener dismissListener) {
        // An open popup is closed first, so its dismiss listener restores opacity before the new
        // popup dims the window again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dims the activity window to half opacity while the popup is shown.
        setWindowAlpha(0.5f);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setAnimationStyle(R.style.popwindowStyle);
        // Shown full width at the bottom of rootView.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // The attributes must be set back on the window for the alpha change to take effect.
        getWindow().setAttributes(params);
    }

    //标题栏返回
    void onToolbarBackClick(View v) {
        onBackPressed();
    }

    //标题栏保存
    void onToolbarSaveClick(View v) {
        // commit writes synchronously, so the values are stored before the toast and finish.
        SharedPreferences.Editor editor = getSharedPreferences("USER", MODE_PRIVATE).edit();
        // The name is trimmed just as isChanged trims it, so a screen that was just saved compares
        // as equal.
        editor.putString(key("name"), nameEdit.getText().toString().trim());
        editor.putString(key("sex"), sexTv.getText().toString());
        editor.putString(key("address"), addressTv.getText().toString());
        editor.commit();
        ToastUtil.showToast(mContext, "保存成功");
        finish();
    }

    @Override
    public void onBackPressed() {
        // When nothing changed it calls finish directly instead of super.onBackPressed.
        if (isChanged()) {
            showTipDialog();
        } else {
            finish();
        }
    }

    private boolean isChanged() {
        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        // Compares the screen with the stored values, not with what was shown on entry. Missing
        // keys read as empty text, matching fields that initViews filled from the same defaults.
        return !nameEdit.getText().toString().trim().equals(sp.getString(key("name"), ""))
                || !sexTv.getText().toString().equals(sp.getString(key("sex"), ""))
                || !addressTv.getText().toString().equals(sp.getString(key("address"), ""));
    }

    //每个用户的资料分开保存
    private String key(String name) {
        // The uuid is read again on every call; for example, a uuid of abc gives name_abc.
        return name + "_" + getSharedPreferences("USER", MODE_PRIVATE).getString("uuid", "");
    }

    private void showTipDialog() {
        if (tipDialog == null) {
            // Built once on first use and reused after that.
            createTipDialog();
        }
        tipDialog.show();
    }

    private void createTipDialog() {
        tipDialog = new Dialog(mContext, R.style.myDialog);
        View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
        TextView tipContent = (TextView) view.findViewById(R.id.tipContent);
        tipContent.setText("尚未保存，是否退出编辑？");
        Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
        deleteBtn.setText("退出");
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
        deleteBtn.setOnClickListener(UserInfoTipExitClickListener.create(this));
        cancelBtn.setOnClickListener(UserInfoTipCancelClickListener.create(this));
        tipDialog.setContentView(view);
        // Touches outside the dialog do not close it.
        tipDialog.setCanceledOnTouchOutside(false);
    }

    //退出不保存
    void onTipExitClick(View v) {
        // The dialog is dismissed before finish so that its window closes along with the activity.
        tipDialog.dismiss();
        finish();
    }

    //继续编辑
    void onTipCancelClick(View v) {
        tipDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
