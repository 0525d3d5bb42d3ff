/*
 * Second step of password recovery. It takes the phone number passed by ForgotPsw, checks the SMS
 * code the user types, and lets the user ask for a new code. Arriving here means a code was just
 * requested, so the screen shows a confirmation and starts a 60-second countdown on the resend
 * label at once. Pressing Next checks the field locally, posts the code to the server, and on
 * status 1 opens ForgotPsw3 with the same phone number. Server replies arrive in OkHttp callbacks,
 * and each view change is posted back with runOnUiThread.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ForgorPsw2 extends BaseActivity {


    /**
     * Resend label that also shows the countdown. countDown makes it unclickable, and the runnable
     * makes it clickable again when the count reaches zero.
     */
    private TextView cutTime;
    private Button next;
    private EditText yanzm;
    private String phoneNumber;

    /**
     * Seconds left on the resend countdown. The runnable resets it to 60 at zero, so the next
     * countdown starts full.
     */
    private int secondes = 60;
    private Handler handler = new Handler();
    /**
     * One countdown tick, rescheduled every 1000 ms on the handler. Starting from 60, the first
     * tick shows 59 after one second. On the sixtieth tick secondes reaches 0, is reset to 60, and
     * the label becomes a clickable resend prompt again, so the wait lasts about 60 seconds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            secondes--;
            if (secondes <= 0) {
                secondes = 60;
                // Drops any pending tick so no stray callback keeps counting after the end.
                handler.removeCallbacksAndMessages(null);
                cutTime.setText("重新获取");
                cutTime.setClickable(true);
            } else {
                cutTime.setText(secondes + "s后重新获取");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Fires only while the label is clickable. Only the runnable sets it clickable, when a
     * countdown ends.
     */
    private View.OnClickListener cutTimeLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getYanzhengma();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgor_psw2);
        // Phone number from ForgotPsw. It is reused for resend requests and forwarded to
        // ForgotPsw3.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // initToolbar also calls initViews, so it must come after setContentView or the
        // findViewById lookups would find no views.
        initToolbar();
    }

    @Override
    public void initViews() {
        cutTime = (TextView) findViewById(R.id.djs_wjmm);
        next = (Button) findViewById(R.id.btn_next2_wj);
        yanzm = (EditText) findViewById(R.id.edit_yzm_wj);
        cutTime.setOnClickListener(cutTimeLisener);
        // Next only contacts the server when the local check in checkInfo passes.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInfo()){
                    checkCode();
                }
            }
        });
        // Keeps Next enabled only while the code field holds text that StringUtils.isValide
        // accepts.
        yanzm.addTextChangedListener(watcher);
        // The previous screen already had the server send a code, so the confirmation is shown and
        // the countdown starts at once to hold off an early resend.
        TipUtil.showToast(this,R.mipmap.icon_tip_right,"验证码已发送",mToolbarHelper.getContentView());
        countDown();
    }

    /**
     * Posts the typed code, trimmed at both ends, as form field code. Status 1 moves on to
     * ForgotPsw3 and status 0 shows the server's msg. Any other status shows nothing.
     */
    private void checkCode() {
        String yzm = yanzm.getText().toString().trim();
        RequestBody body = new FormBody.Builder()
                .addEncoded("code",yzm)
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/WriteCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(ForgorPsw2.this, "网络错误", mToolbarHelper.getContentView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object;
                int status;
                try {
                    object = JSON.parseObject(response.body().string());
                    // fastjson's getIntValue yields 0 when status is absent, so such a reply takes
                    // the status-0 branch.
                    status = object.getIntValue("status");
                } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                    // Reusing onFailure gives a bad body the same network-error toast as a failed
                    // connection. The return keeps the status checks from running without a parsed
                    // object.
                    onFailure(call, new IOException(e));
                    return;
                }
                if(status ==1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ForgorPsw2.this, ForgotPsw3.class);
                            intent.putExtra("phoneNumber",phoneNumber);
                            startActivity(intent);
                        }
                    });
                }

                if(status == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // object is final so this UI-thread runnable can read the server
                            // message.
                            TipUtil.showToast(getContext(), object.getString("msg"),mToolbarHelper.getContentView());
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查信息是否都正确
     */
    private boolean checkInfo() {
        // getCodeFromEdit returns null for text StringUtils.isValide rejects and otherwise strips
        // every space. For example, "1 2" passes as the code "12".
        if (getCodeFromEdit() == null || getCodeFromEdit().length() < 1) {
            TipUtil.showToast(this, "验证码错误，请重新输入",mToolbarHelper.getContentView());
            return false;
        }
        return true;
    }

    private boolean checkPhone() {
        return MyTools.isMobile(getCodeFromEdit());
    }

    private String getCodeFromEdit() {
        if (!StringUtils.isValide(yanzm.getText().toString()))
            return null;
        return yanzm.getText().toString().replace(" ", "");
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
     * Asks the server to send another code to phoneNumber. On status 1 the confirmation toast
     * appears and a new countdown starts. On status 0 the countdown is stopped and the label
     * reports that fetching failed.
     */
    private void getYanzhengma() {
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile",phoneNumber)
                .addEncoded("num","1")
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/GetVerifyCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(ForgorPsw2.this, "网络错误", mToolbarHelper.getContentView());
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
                    onFailure(call, new IOException(e));
                    return;
                }
                // Logs the server msg for every parsed reply, whatever the status.
                Log.d("-------",object.getString("msg"));
                if(status ==1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(ForgorPsw2.this,R.mipmap.icon_tip_right,"验证码已发送",mToolbarHelper.getContentView());
                            // The countdown starts from the current secondes, which the finished
                            // countdown had reset to 60.
                            countDown();
                        }
                    });
                }
                if(status == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(ForgorPsw2.this, object.getString("msg"),mToolbarHelper.getContentView());
                            // Cancels any pending tick so the countdown text cannot overwrite the
                            // failure message.
                            handler.removeCallbacksAndMessages(null);
                            cutTime.setVisibility(View.VISIBLE);
                            cutTime.setText("验证码获取失败，重新获取");
                        }
                    });


                }
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void countDown() {
        // Locks the resend label while counting. The runnable unlocks it at zero.
        cutTime.setClickable(false);
        cutTime.setVisibility(View.VISIBLE);
        // The first tick comes one second later, so the label keeps its current text for that
        // first second.
        handler.postDelayed(runnable, 1000);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils.isValide("" + s)) {
                next.setBackgroundResource(R.drawable.basic_btn_effect_background);
                next.setEnabled(true);
            } else {
                // The disabled look is a flat colour, replacing the effect drawable set while
                // enabled.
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
