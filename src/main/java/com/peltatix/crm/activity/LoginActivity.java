/*
 * Lets a user sign in with a mobile number and password. A button tap disables the button,
 * validates the fields locally through checkInfo and, if they pass, posts them to the server in
 * checkMsg. Every path that does not finish the screen turns the button back on. On success the
 * reply's user id and registration time, the mobile number and the password after
 * StringUtils.sha256Hex go into the "USER" preferences. MainActivity is then started and this
 * screen closes.
 */
package com.peltatix.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.MyTools;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoginActivity extends BaseActivity {
    private EditText phone;
    private EditText psw;
    private Button login_in;
    private ProgressBar loadProgressBar;

    /**
     * Static reference kept to the first instance created; later instances leave it unchanged.
     */
    public static LoginActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(instance == null) instance = this;
        setContentView(R.layout.activity_login);
        initToolbar();
    }

    @Override
    public void initViews() {
        loadProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        phone = (EditText)findViewById(R.id.edit_sjh_login);
        psw = (EditText)findViewById(R.id.edit_mm_login);

        login_in = (Button)findViewById(R.id.btn_login_in);
        login_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first keeps a second tap from sending another request while one is in
                // flight; checkMsg's callbacks enable it again.
                login_in.setEnabled(false);
                if (checkInfo()) {
                    checkMsg();
                }else {
                    login_in.setEnabled(true);
                }
            }
        });
    }

    private void checkMsg() {
        loadProgressBar.setIndeterminate(true);
        loadProgressBar.setVisibility(View.VISIBLE);
        // Spaces are stripped from the number that is sent, the same way getPhoneFromEdit strips
        // them for validation, so both see the same digits.
        final String mobile = phone.getText().toString().trim().replace(" ", "");
        final String password = psw.getText().toString();

        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/Login")
                .addParams("mobile", mobile)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        TipUtil.showToast(LoginActivity.this, "网络错误，登录失败", mToolbarHelper.getContentView());
                        loadProgressBar.setVisibility(View.GONE);
                        login_in.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject object;
                        int status;
                        try {
                            object = JSON.parseObject(response);
                            status = object.getIntValue("status");
                        } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                            // Reuses onError for its tip, progress-bar reset and button re-enable;
                            // the null call is not read there.
                            onError(null, e);
                            return;
                        }
                        // Only status 1 counts as success. Any other value, including a missing
                        // status, which getIntValue reads as 0, shows the server's "msg".
                        if (status == 1) {
                            SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("mobile", mobile);

                            // The password is stored after passing through StringUtils.sha256Hex
                            // rather than as typed.
                            editor.putString("password", StringUtils.sha256Hex(password));
                            editor.putString("uuid", object.getString("uuid"));

                            // The registration time from "reg_time" is stored as a long under
                            // "rgsTime"; a missing field is stored as 0.
                            editor.putLong("rgsTime", object.getLongValue("reg_time"));
                            MobclickAgent.onProfileSignIn(object.getString("uuid"));
                            // commit writes synchronously, so the values are saved before
                            // MainActivity is started.
                            editor.commit();

                            loadProgressBar.setIndeterminate(false);
                            loadProgressBar.setVisibility(View.GONE);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // If MainActivity is already on the back stack, the activities above
                            // it are removed and it is brought forward instead of being stacked
                            // again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            login_in.setEnabled(true);
                            LoginActivity.this.finish();

                        } else {
                            TipUtil.showToast(LoginActivity.this, "错误，" + object.getString("msg"), mToolbarHelper.getContentView());
                            loadProgressBar.setIndeterminate(false);
                            loadProgressBar.setVisibility(View.GONE);
                            login_in.setEnabled(true);
                        }
                    }
                });


    }

    private boolean checkInfo() {
        boolean flag = false;

        // Fails fast on a missing or short number. getPhoneFromEdit returns null for text that
        // StringUtils.isValide rejects, and at least 11 characters are needed after spaces are
        // removed. For example, "138 0000 0000" becomes 11 characters and goes on to checkPhone.
        if (getPhoneFromEdit() != null && getPhoneFromEdit().length() >= 11) {// 长度大于等于11
            //检查手机号码是否合法
            if (checkPhone()) {
                //密码不能为空
                if (!StringUtils.isValide(getPswFromEdit())) {
                    TipUtil.showToast(this, "密码不能为空，请重新输入", mToolbarHelper.getContentView());
                } else if (getPswFromEdit().length() < 6) {
                    // Password checks run only after the number passes; for example "abc12" has 5
                    // characters and lands here, while six or more characters pass.
                    TipUtil.showToast(this, "请输入至少6位的密码", mToolbarHelper.getContentView());
                } else {
                    flag = true;//都正确之后返回true
                }
            } else {
                TipUtil.showToast(this, "手机号码有误，请重新输入", mToolbarHelper.getContentView());
            }
        } else {
            TipUtil.showToast(this, "手机号码有误，请重新输入", mToolbarHelper.getContentView());
        }
        // True only when the number and password checks all pass; each failure shows exactly one
        // tip.
        return flag;
    }

    //验证手机号是否输入正确
    private boolean checkPhone() {
        return MyTools.isMobile(getPhoneFromEdit());
    }

    private String getPhoneFromEdit() {
        // Returns null instead of an empty string so that checkInfo's null test covers blank
        // input; the length is measured after spaces are removed.
        return StringUtils.isValide(phone.getText().toString()) ? phone.getText().toString().replace(" ", "") : null;
    }

    private String getPswFromEdit() {
        return psw.getText().toString();
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("登录");
        initViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
