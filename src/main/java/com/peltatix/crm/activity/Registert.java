/*
 * First registration step: the user types a phone number, and Next asks the server to send a
 * verification code to it. Next is enabled only while the field holds exactly 11 characters.
 * Before any request, checkInfo checks the number again with spaces removed and runs it through
 * MyTools.isMobile. A reply with status 1 opens Register2 with the number in the "phoneNumber"
 * extra; status 0 shows the server's message and opens LoginActivity.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Registert extends BaseActivity {
    private Button next;
    private EditText phone;
    private String phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registert);
        initToolbar();
    }

    @Override
    public void initViews() {
        next = (Button) findViewById(R.id.btn_next1_zc);
        phone = (EditText) findViewById(R.id.edit_phone_zc);
        phone.addTextChangedListener(textWatcher);
        phone.setOnKeyListener(keyListener);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInfo()) {
                    getYanzhengma();
                }
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Counts raw characters, spaces included: 11 digits enable Next, while the same digits
            // typed with two spaces (13 characters) disable it.
            if (charSequence.length() == 11) {
                next.setBackgroundResource(R.drawable.basic_btn_effect_background);
                next.setEnabled(true);
            } else {
                next.setBackgroundColor(getResources().getColor(R.color.basic_btn_null_color));
                next.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    //松开删除键时清空手机号输入框
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = true;
            // Only the release of the delete key clears the whole field. The key press returns
            // false, so the field first deletes one character as usual, and every other key is
            // passed on untouched.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                phone.setText("");
            } else {
                handled = false;
            }
            return handled;
        }
    };

    //是否输入的手机正确
    private boolean checkInfo() {
        boolean below = false;
        // Short-circuit order keeps checkPhone from running on null; getPhoneFromEdit reads the
        // field again for each test.
        if (getPhoneFromEdit() != null && getPhoneFromEdit().length() >= 11 && checkPhone()) {
            below = true;
        } else {
            below = false;
            TipUtil.showToast(this, "手机号码有误，请重新输入", mToolbarHelper.getContentView());
        }
        return below;
    }

    //判断是否为正确的手机号码
    private boolean checkPhone() {
        // The number format rule comes from MyTools.isMobile, applied to the text with spaces
        // removed.
        return MyTools.isMobile(getPhoneFromEdit());
    }

    //从输入框中获取手机号码
    private String getPhoneFromEdit() {
        // Returns null when StringUtils.isValide rejects the text; otherwise returns the text with
        // only space characters removed, so a number typed in groups comes back as digits only.
        return StringUtils.isValide(phone.getText().toString()) ? phone.getText().toString().replace(" ", "") : null;
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("注册");
        initViews();
    }

    @Override
    public void refresh() {

    }

    //通过手机号码到服务器那里获取手机验证码
    private void getYanzhengma() {
        // The number is read from the field at send time and added with addEncoded, so it is sent
        // without further encoding.
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile", getPhoneFromEdit())
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/GetVerifyCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(Registert.this, "网络错误", mToolbarHelper.getContentView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object;
                int status;
                try {
                    // Parse errors, and the null that parseObject returns for an empty body, land
                    // in the catch and are shown as a network error.
                    object = JSON.parseObject(response.body().string());
                    status = object.getIntValue("status");
                } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                    onFailure(call, new IOException(e));
                    return;
                }
                // Only statuses 0 and 1 are handled; any other value leaves the screen as it is.
                switch (status) {
                    // Status 0 shows the server's msg and opens LoginActivity; finish is not
                    // called, so this screen stays on the back stack.
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtil.showToast(getContext(), object.getString("msg"));
                                Intent intent = new Intent(Registert.this, LoginActivity.class);
                                startActivity(intent);

                            }
                        });
                        break;
                    // getPhoneFromEdit is called again when the reply arrives, so Register2
                    // receives whatever the field holds at that moment.
                    case 1:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Registert.this, Register2.class);
                                intent.putExtra("phoneNumber", getPhoneFromEdit());
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
        });
    }

    //以下是友盟统计，统计代码已粘贴
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can time visits to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
