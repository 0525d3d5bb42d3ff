/*
 * First step of password recovery: the user enters a phone number and the screen asks the server
 * to text a verification code to it. Next is enabled only when the field holds exactly 11
 * characters. A click must still pass checkInfo, which also applies MyTools.isMobile, before any
 * request goes out. When the server answers with status 1, the app moves to ForgorPsw2 and passes
 * the space-stripped number as phoneNumber. Status 0 shows the server's message.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.MyTools;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgotPsw extends BaseActivity {

    private Button next;
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_psw);
        // initToolbar calls initViews, so setContentView has to run first for findViewById to find
        // the views.
        initToolbar();
    }

    @Override
    public void initViews() {
        next = (Button) findViewById(R.id.btn_next1_psw1);
        phone = (EditText) findViewById(R.id.edit_sjh_wj);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInfo()){
                    getYanzhengma();
                }

            }
        });
        phone.addTextChangedListener(textWatcher);
        // The delete key clears the whole field instead of one character, as set up in
        // keyListener.
        phone.setOnKeyListener(keyListener);
    }

    /**
     * 检查信息是否都正确
     */
    private boolean checkInfo() {
        // Rejects input that is shorter than 11 characters once spaces are removed. For example,
        // "138 0013 800" is 12 characters raw and so enables Next, but it strips to ten digits and
        // fails here.
        if (getPhoneFromEdit() == null || getPhoneFromEdit().length() < 11) {
            TipUtil.showToast(this, "手机号码有误，请重新输入",mToolbarHelper.getContentView());
            return false;
        }
        // Input reaching this point has at least 11 characters, and MyTools.isMobile decides the
        // rest.
        if (!checkPhone()) {
            TipUtil.showToast(this, "手机号码有误，请重新输入",mToolbarHelper.getContentView());
            return false;
        }
        return true;
    }

    private boolean checkPhone() {
        return MyTools.isMobile(getPhoneFromEdit());
    }

    /**
     * Returns null when StringUtils.isValide rejects the text, otherwise the text with every space
     * removed. It is called several times per click and rereads the field each time.
     */
    private String getPhoneFromEdit() {
        if (!StringUtils.isValide(phone.getText().toString()))
            return null;
        return phone.getText().toString().replace(" ", "");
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
     * Sends the space-stripped number as mobile, with num set to 1.
     */
    private void getYanzhengma() {
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile",getPhoneFromEdit())
                .addEncoded("num","1")
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/GetVerifyCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object = JSON.parseObject(response.body().string());
                // getIntValue gives 0 when status is missing, so such a reply takes the status-0
                // branch.
                int status = object.getIntValue("status");
                Log.d("-------",object.getString("msg"));
                if(status ==1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ForgotPsw.this,ForgorPsw2.class);
                            // phoneNumber is the extra key that ForgorPsw2 reads in onCreate.
                            intent.putExtra("phoneNumber",getPhoneFromEdit());
                            startActivity(intent);
                        }
                    });
                }
                if(status == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(ForgotPsw.this, object.getString("msg"),mToolbarHelper.getContentView());
                        }
                    });
                }
            }
        });
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the raw length, spaces included. For example, "13800138000" (11) enables
            // Next, while "1380013800" (10) disables it.
            if (s.length() == 11) {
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

    /**
     * On key-up of the delete key the whole field is cleared and the event is consumed, while
     * every other key passes through. Clearing fires the text watcher, which disables Next because
     * the length becomes 0.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                phone.setText("");
                return true;
            }
            return false;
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
