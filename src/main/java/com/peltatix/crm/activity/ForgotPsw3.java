/*
 * Last step of password recovery: the user types a new password for the phone number passed by
 * ForgorPsw2, and the server is asked to set it. Next is enabled once the field is non-empty, and
 * a click then requires at least six characters before the request is posted. On status 1 the
 * screen stores the login details in the USER preferences, signs the analytics profile in with the
 * returned uuid, and opens MainActivity. Any other status shows the server's msg.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgotPsw3 extends BaseActivity {

    private Button next;
    private EditText psw;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_psw3);
        // Phone number from ForgorPsw2. It is sent as mobile and stored in preferences on success.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // initToolbar calls initViews, so setContentView must come first for the view lookups to
        // succeed.
        initToolbar();
    }

    @Override
    public void initViews() {
        next = (Button) findViewById(R.id.btn_next3_wj);
        psw = (EditText) findViewById(R.id.edit_mm_wj);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInfo()){
                    register();
                }
            }
        });
        psw.addTextChangedListener(watcher);
    }

    /**
     * 检查信息是否都正确
     */
    private boolean checkInfo() {
        // Rejected or empty text fails first. Length is then counted on the raw text, spaces
        // included, so "abc12" (5) fails and "abc123" (6) passes.
        if (!StringUtils.isValide(psw.getText().toString())) {
            TipUtil.showToast(this, "密码不能为空，请重新输入",mToolbarHelper.getContentView());
            return false;
        }else if(psw.getText().toString().length()<6) {
            TipUtil.showToast(this, "请输入至少6位的密码",mToolbarHelper.getContentView());
            return false;
        }
        return true;
    }


    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("忘记密码");
        initViews();
    }

    @Override
    public void refresh() {

    }

    /**
     * Posts mobile and the password exactly as typed. The password goes through add, which
     * form-encodes it so symbols arrive intact, while mobile uses addEncoded and is sent as given.
     * pswcode is final so the success runnable can hash it later.
     */
    private void register() {
        final String pswcode = psw.getText().toString();
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile",phoneNumber)
                .add("password",pswcode)
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/ForgetPassword", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(ForgotPsw3.this, "网络错误", mToolbarHelper.getContentView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object;
                int status;
                try {
                    object = JSON.parseObject(response.body().string());
                    status = object.getIntValue("status");
                } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                    // A body that cannot be parsed gets the same network-error toast as a failed
                    // connection, and the return skips the status check.
                    onFailure(call, new IOException(e));
                    return;
                }
                if(status ==1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(getContext(), "密码重置成功",mToolbarHelper.getContentView());
                            // Stores under USER: mobile, the SHA-256 hex digest of the new
                            // password rather than the password itself, the server's uuid, and
                            // reg_time as rgsTime. getLongValue stores 0 if the reply lacks
                            // reg_time.
                            SharedPreferences sp = getSharedPreferences("USER",MODE_PRIVATE);
                            SharedPreferences.Editor editor= sp.edit();
                            editor.putString("mobile",phoneNumber);
                            editor.putString("password",StringUtils.sha256Hex(pswcode));
                            editor.putString("uuid",object.getString("uuid"));
                            editor.putLong("rgsTime", object.getLongValue("reg_time"));
                            MobclickAgent.onProfileSignIn(object.getString("uuid"));
                            Log.d("-------","忘记密码uuid = "+object.getString("uuid"));
                            // commit writes synchronously, so the values are stored before
                            // MainActivity is launched on the next line.
                            editor.commit();
                            Intent intent = new Intent(ForgotPsw3.this,MainActivity.class);
                            startActivity(intent);
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(getContext(), object.getString("msg"),mToolbarHelper.getContentView());
                        }
                    });
                }
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only emptiness is judged while typing. The six-character minimum is enforced in
            // checkInfo on click.
            if (StringUtils.isValide("" + s)) {
                next.setBackgroundResource(R.drawable.basic_btn_effect_background);
                next.setEnabled(true);
            } else {
                next.setBackgroundColor(getResources().getColor(R.color.basic_btn_null_color));
                next.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent. It is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
