/*
 * Lets a signed-in user change their password. One click handler checks the three fields in a
 * fixed order, posts the old and new password with the session uuid, and on success stores the new
 * password's SHA-256 hex under "password" in the "USER" preferences. onCreate reads the stored
 * value first, and initToolbar then calls initViews, so the fields and uuid are ready before any
 * click. The back key and the toolbar back button both open one reused confirm dialog instead of
 * leaving at once.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改密码页
 */
public class ChangePsw extends BaseActivity {
    private EditText oldPswEdit;
    private EditText newPswEdit;
    private EditText sureNewPswEdit;
    private Button sure;
    private String uuid;
    private String oldpsd, newpsd, surenewpsd;
    private boolean flag = false;
    private boolean isEqual =false;
    /**
     * Read once in onCreate and not refreshed later; when it is null, submitting sends the user to
     * the login screen instead of checking anything past the empty-old-password test.
     */
    private String oldPsw=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        oldPsw = sharedPreferences.getString("password", null);
        // initToolbar ends by calling initViews, so this single call sets up both the toolbar and
        // the form.
        initToolbar();
    }

    @Override
    public void initViews() {
        oldPswEdit = (EditText) findViewById(R.id.edit_oldPsw);
        newPswEdit = (EditText) findViewById(R.id.edit_newPsw);
        sureNewPswEdit = (EditText) findViewById(R.id.edit_newsurePsw);
        sure = (Button) findViewById(R.id.btn_sure_psw);
        // Taken once when the views are built; an invalid uuid is only detected at submit, where
        // it leads to the login screen.
        uuid = CrmApplication.getUuid();
        sure.setOnClickListener(clickListener);
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setBackListner(backListner);
        mToolbarHelper.setTitle("修改密码");
        initViews();
    }

    @Override
    public void refresh() {

    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the page directly; only the dialog's
        // confirm button finishes it.
        showTipDialog();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click re-reads all three fields, and the checks below run in order: the first
            // one that fails focuses its field, sets a hint, shows a toast and stops, so no
            // request is sent.
            oldpsd =oldPswEdit.getText().toString();
            newpsd = newPswEdit.getText().toString();
            surenewpsd = sureNewPswEdit.getText().toString();
            if (!StringUtils.isValide(oldpsd)){
                oldPswEdit.setFocusable(true);
                oldPswEdit.setFocusableInTouchMode(true);
                oldPswEdit.requestFocus();
                oldPswEdit.requestFocusFromTouch();
                oldPswEdit.setHint("请输入旧密码");
                TipUtil.showToast(ChangePsw.this, "旧密码不允许为空！", mToolbarHelper.getContentView());
            }else if(oldPsw!=null){
                // the stored value is the password's digest; a login stored before the digest keeps the password itself
                if (!StringUtils.sha256Hex(oldpsd).equals(oldPsw) && !oldpsd.equals(oldPsw)){
                    oldPswEdit.setFocusable(true);
                    oldPswEdit.setFocusableInTouchMode(true);
                    oldPswEdit.requestFocus();
                    oldPswEdit.requestFocusFromTouch();
                    oldPswEdit.setHint("请重新输入旧密码");
                    TipUtil.showToast(ChangePsw.this, "旧密码错误，请重新输入！", mToolbarHelper.getContentView());
                }else if (!StringUtils.isValide(newpsd)){
                    newPswEdit.setFocusable(true);
                    newPswEdit.setFocusableInTouchMode(true);
                    newPswEdit.requestFocus();
                    newPswEdit.requestFocusFromTouch();
                    newPswEdit.setHint("请输入新密码");
                    TipUtil.showToast(ChangePsw.this, "新密码不允许为空！", mToolbarHelper.getContentView());
                }else if (newpsd.length()<6){
                    newPswEdit.setFocusable(true);
                    newPswEdit.setFocusableInTouchMode(true);
                    newPswEdit.requestFocus();
                    newPswEdit.requestFocusFromTouch();
                    newPswEdit.setHint("请输入新密码");
                    TipUtil.showToast(ChangePsw.this, "请输入至少6位的密码", mToolbarHelper.getContentView());
                }else if (newpsd.equals(oldpsd)) {
                    newPswEdit.setFocusable(true);
                    newPswEdit.setFocusableInTouchMode(true);
                    newPswEdit.requestFocus();
                    newPswEdit.requestFocusFromTouch();
                    newPswEdit.setHint("请输入新密码");
                    TipUtil.showToast(ChangePsw.this, "请输入不一样的密码", mToolbarHelper.getContentView());
                }else if (!StringUtils.isValide(surenewpsd)) {
                    sureNewPswEdit.setFocusable(true);
                    sureNewPswEdit.setFocusableInTouchMode(true);
                    sureNewPswEdit.requestFocus();
                    sureNewPswEdit.requestFocusFromTouch();
                    sureNewPswEdit.setHint("请再次输入新密码");
                    TipUtil.showToast(ChangePsw.this, "新密码不允许为空！", mToolbarHelper.getContentView());
                }else if (!newpsd.equals(surenewpsd)) {
                    newPswEdit.setFocusable(true);
                    newPswEdit.setFocusable(true);
                    newPswEdit.setFocusableInTouchMode(true);
                    newPswEdit.requestFocus();
                    newPswEdit.requestFocusFromTouch();
                    newPswEdit.setText("");
                    newPswEdit.setHint("请重新输入密码");
                    sureNewPswEdit.setText("");
                    sureNewPswEdit.setHint("请再次输入新密码");
                    TipUtil.showToast(ChangePsw.this, "两次新密码不一致，请重新输入！", mToolbarHelper.getContentView());
                }else if(StringUtils.isValide(uuid)){
                    Log.d("-----",""+uuid);
                        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/UpdatePassword")
                                .addParams("uuid", uuid)
                                .addParams("oldpwd", oldpsd)
                                .addParams("newpwd", newpsd)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // The page and its typed values stay as they are, so the
                                        // user can press the button again to retry.
                                        TipUtil.showToast(ChangePsw.this, "网络错误！", mToolbarHelper.getContentView());
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        boolean refused;
                                        try {
                                            // Only a status of "0" counts as refused, and any
                                            // other value counts as success. A reply with no
                                            // "status" key makes getString return null, and the
                                            // equals call then throws, which is caught below.
                                            refused = JSON.parseObject(response).getString("status").equals("0");
                                        } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                                            // Passes a null call, and onError above ignores it, so
                                            // a bad reply shows the same network-error toast.
                                            onError(null, e);
                                            return;
                                        }
                                        if (refused){
                                            TipUtil.showToast(ChangePsw.this, "修改密码失败，请重新修改！", mToolbarHelper.getContentView());
                                        }else{

                                            SharedPreferences sp=getSharedPreferences("USER",MODE_PRIVATE);
                                            SharedPreferences.Editor editor=sp.edit();
                                            // Stored as a digest so the next change's check, which
                                            // hashes the typed old password, will match it; commit
                                            // writes synchronously before finish.
                                            editor.putString("password",StringUtils.sha256Hex(newpsd));
                                            editor.commit();
                                            TipUtil.showToast(ChangePsw.this, "密码修改成功！", mToolbarHelper.getContentView());
                                            // Closes the page directly without going through
                                            // onBackPressed, so no confirm dialog appears after a
                                            // successful change.
                                            finish();

                                        }
                                    }
                                });

                } else{
                    TipUtil.showToast(ChangePsw.this, "请重新登录！", mToolbarHelper.getContentView());
                    // This page is not finished, so it stays in the back stack under the login
                    // screen.
                    startActivity(new Intent(ChangePsw.this,LoginActivity.class));
                }
            }else{
                TipUtil.showToast(ChangePsw.this, "请重新登录！", mToolbarHelper.getContentView());
                startActivity(new Intent(ChangePsw.this,LoginActivity.class));
            }
        }
    };

    private View.OnClickListener backListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTipDialog();
        }
    };

    /**
     * Created on the first back press and reused afterwards, so its listeners are set only once.
     */
    private Dialog tipDialog = null;

    private void showTipDialog() {
        if (tipDialog != null) {
            tipDialog.show();
        } else {
            createTipDialog();
            tipDialog.show();
        }
    }

    private void createTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(this.mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            TextView tipContent = (TextView) view.findViewById(R.id.tipContent);
            // The layout is the customer-delete dialog, so its text and delete button are
            // relabelled to ask whether to leave unsaved edits.
            tipContent.setText("尚未保存，是否退出编辑？");
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("确定");
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setOnClickListener(v -> tipDialog.dismiss());

            // Confirming finishes the activity and drops whatever was typed, while cancel only
            // hides the dialog.
            deleteBtn.setOnClickListener(v -> finish());

            tipDialog.setContentView(view);
            // A tap outside does not close the dialog, so the user has to choose one of the two
            // buttons.
            tipDialog.setCanceledOnTouchOutside(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired in onResume and onPause so each visit to
        // this page is tracked as one session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
