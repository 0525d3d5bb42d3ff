/*
 * Final registration step: the user enters a password for the phone number carried in the
 * "phoneNumber" extra from Register2. The Next button is enabled by the watcher while the field
 * holds valid text. A tap runs checkInfo and then register, which posts the mobile number and
 * password. On status 1, the phone number, a hashed password and the reply's uuid and reg_time are
 * saved in the "USER" preferences, and MainActivity is opened. ScanBusinessCard later reads uuid
 * from those same preferences.
 */
package com.peltatix.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 注册的第三个Activity，输入注册密码
 */

public class Register3 extends BaseActivity {

    private Button next;
    private EditText psw;
    /**
     * Received from Register2; sent as the mobile field and saved to preferences on success.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before initToolbar, which calls initViews to look up the views in this layout.
        setContentView(R.layout.activity_register3);
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");
        initToolbar();
    }

    @Override
    public void initViews() {
        next = (Button) findViewById(R.id.btn_next3_zc);
        psw = (EditText) findViewById(R.id.edit_mm_zc);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInfo()) {
                    register();
                }
            }
        });
        // Until the watcher first fires, next keeps whatever enabled state the layout gives it.
        psw.addTextChangedListener(watcher);
    }

    //点击密码框的时候，观察密码的变化
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Switches next on or off as StringUtils.isValide accepts or rejects the text;
            // checkInfo still applies the length rule on click.
            if (StringUtils.isValide(charSequence + "")) {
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

    //检测注册信息，是否符合要求
    private boolean checkInfo() {
        boolean canJump = false;
        // The empty check comes first so an empty field gets its own message instead of the length
        // message.
        if (!StringUtils.isValide(psw.getText().toString())) {
            TipUtil.showToast(this, "密码不能为空，请重新输入", mToolbarHelper.getContentView());
        } else if (psw.getText().toString().length() < 6) {
            TipUtil.showToast(this, "请输入至少6位的密码", mToolbarHelper.getContentView());
        } else {
            canJump = true;
        }
        return canJump;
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

    //注册，向服务器发送请求
    private void register() {
        // Read once and made final so the reply handler hashes the same text that was sent, even
        // if the field changes in the meantime.
        final String pswcode = psw.getText().toString();

        // mobile goes through addEncoded and is sent as given, while add percent-encodes the
        // password.
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile", phoneNumber)
                .add("password", pswcode)
                .build();

        Post("http://203.0.113.10/crm2/index.php/Home/Index/Register", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(Register3.this, "网络错误", mToolbarHelper.getContentView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object;
                int status;
                try {
                    // An empty body makes parseObject return null; that null dereference is caught
                    // below along with syntax errors and reported as a network error.
                    object = JSON.parseObject(response.body().string());
                    status = object.getIntValue("status");
                } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                    onFailure(call, new IOException(e));
                    return;
                }

                // The server's msg is shown for every parsed reply before the status is checked,
                // so success and failure each show it next to their own tip. If reading msg
                // throws, a fixed text is shown instead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtil.showToast(mContext, object.getString("msg"));
                        } catch (Exception e) {
                            ToastUtil.showToast(mContext, "获取服务器消息失败");
                        }
                    }
                });

                // The runnables run in the order they are posted, so this tip follows the msg
                // toast.
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(getContext(), "注册成功", mToolbarHelper.getContentView());
                            // The USER preferences are read elsewhere: ScanBusinessCard takes uuid
                            // from them and sends it with delete requests.
                            SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("mobile", phoneNumber);
                            // The result of StringUtils.sha256Hex is stored in place of the typed
                            // password.
                            editor.putString("password", StringUtils.sha256Hex(pswcode));
                            editor.putString("uuid", object.getString("uuid"));
                            // getLongValue gives 0 when reg_time is missing from the reply.
                            editor.putLong("rgsTime", object.getLongValue("reg_time"));
                            MobclickAgent.onProfileSignIn(object.getString("uuid"));
                            // commit writes synchronously, so the values are saved before
                            // MainActivity starts.
                            editor.commit();
                            startActivity(new Intent(Register3.this, MainActivity.class));
                        }
                    });
                }
                // Status 0 adds a fixed 注册失败 tip; any other status shows only the msg toast.
                if (status == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(getContext(), "注册失败", mToolbarHelper.getContentView());
                        }
                    });

                }
            }
        });
    }

    //以下是友盟统计，统计代码已粘贴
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
