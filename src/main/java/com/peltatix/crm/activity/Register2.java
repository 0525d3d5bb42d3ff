/*
 * Second registration step: the user types the SMS verification code for the phone number passed
 * in the "phoneNumber" extra. The screen assumes a code was already requested, so initViews shows
 * the sent tip and starts a 60-second countdown on the resend label. Tapping the label after the
 * countdown asks for a new code and starts the countdown again. The Next button, enabled by the
 * text watcher, posts the code for checking, and on status 1 it sends the same phone number on to
 * Register3. The handler, the countdown runnable and the secondes counter are shared by countDown,
 * the resend reply handler and onDestroy.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Register2 extends BaseActivity {
    private Button next;
    private EditText yanzm;
    private String phoneNumber;
    private TextView cutTime;
    /**
     * Seconds left on the resend countdown. The runnable lowers it once per tick and sets it back
     * to 60 when it reaches zero; countDown itself never resets it.
     */
    private int secondes = 60;
    private Handler handler = new Handler();

    /**
     * One countdown tick, which posts itself again every 1000 ms. Starting from 60, the first tick
     * shows 59s and the 59th shows 1s. The 60th tick reaches 0, resets the counter, clears all
     * pending handler work and makes the label clickable again, so the label stays locked for
     * about 60 seconds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            secondes--;
            if (secondes <= 0) {
                secondes = 60;
                handler.removeCallbacksAndMessages(null);
                cutTime.setText("重新获取");
                cutTime.setClickable(true);
            } else {
                cutTime.setText(secondes + "s后重新获取");
                handler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, because initToolbar ends by calling
        // initViews, which looks up views in this layout.
        setContentView(R.layout.activity_register2);
        // Phone number entered on the first step; it is reused as-is when resending the code and
        // is passed on to Register3.
        this.phoneNumber = getIntent().getStringExtra("phoneNumber");
        initToolbar();
    }

    @Override
    public void initViews() {
        cutTime = (TextView) findViewById(R.id.djs_register_yzm);
        next = (Button) findViewById(R.id.btn_next2_zc);
        yanzm = (EditText) findViewById(R.id.edit_yzm_zc);
        cutTime.setOnClickListener(cutTimeLisener);

        yanzm.addTextChangedListener(watcher);
        //点击下一步
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInfo()) {
                    checkCode();
                }
            }
        });
        // No request is made here: Registert opens this screen only after its own code request
        // returned status 1, so the tip and the countdown only reflect that earlier request.
        TipUtil.showToast(this, R.mipmap.icon_tip_right, "验证码已发送", mToolbarHelper.getContentView());
        countDown();
    }

    //点击验证码重新获取的事件
    private View.OnClickListener cutTimeLisener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The label is clickable only when no countdown is running or after a failed resend.
            // countDown runs at once to lock it, and a successful reply calls countDown again,
            // which replaces the pending tick instead of adding a second one.
            getYanzhengma();
            countDown();
        }
    };

    //验证码输入框的观察者，变色用
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Next is enabled only while StringUtils.isValide accepts the typed text, so checkInfo
            // is reached only with text that isValide accepted.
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

    //校验验证码
    private void checkCode() {
        // The code is trimmed at both ends here, while checkInfo validated a copy with every space
        // removed; only the code is sent in the form, with no phone number.
        String yzm = yanzm.getText().toString().trim();
        RequestBody body = new FormBody.Builder()
                .addEncoded("code", yzm)
                .build();
        // okhttp3 Callback methods are invoked on a worker thread, so every UI change below is
        // wrapped in runOnUiThread.
        Post("http://203.0.113.10/crm2/index.php/Home/Index/WriteCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(Register2.this, "网络错误", mToolbarHelper.getContentView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject object;
                int status;
                try {
                    // An empty body makes parseObject return null, and the resulting null
                    // dereference is caught below together with syntax errors. A parsed reply with
                    // no status field gives 0 from getIntValue.
                    object = JSON.parseObject(response.body().string());
                    status = object.getIntValue("status");
                } catch (RuntimeException e) { // an empty or non-JSON reply, e.g. an error page
                    // Passing the parse error through onFailure shows the same 网络错误 tip as a
                    // connection failure.
                    onFailure(call, new IOException(e));
                    return;
                }

                // Status 1 means the code was accepted. The phone number is forwarded because
                // Register3 sends it together with the password.
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(Register2.this, Register3.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                        }
                    });

                }
                // Status 0 shows the server's msg text; object is final so the Runnable can read
                // it. Any other status changes nothing on screen.
                if (status == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(getContext(), object.getString("msg"), mToolbarHelper.getContentView());
                        }
                    });
                }
            }
        });
    }

    //检测验证码
    private boolean checkInfo() {
        boolean canJump = true;
        // Fails when getCodeFromEdit returns null or returns an empty string once spaces are
        // removed.
        if (getCodeFromEdit() == null || getCodeFromEdit().length() < 1) {
            canJump = false;
            TipUtil.showToast(this, "验证码错误，请重新输入", mToolbarHelper.getContentView());
        }
        return canJump;
    }

    //现在是沒有用

    private boolean checkPhone() {
        return MyTools.isMobile(getCodeFromEdit());
    }

    //从输入框中获取验证码，去掉空格
    private String getCodeFromEdit() {
        // Only the space character is removed, e.g. "12 34" becomes "1234"; tabs and line breaks
        // stay.
        return StringUtils.isValide(yanzm.getText().toString()) ? yanzm.getText().toString().replace(" ", "") : null;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so it cannot update cutTime after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    //发送验证码到手机上
    private void getYanzhengma() {
        // mobile is added with addEncoded, so it is sent as given, with no further
        // percent-encoding.
        RequestBody body = new FormBody.Builder()
                .addEncoded("mobile", phoneNumber)
                .build();
        Post("http://203.0.113.10/crm2/index.php/Home/Index/GetVerifyCode", body, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipUtil.showToast(Register2.this, "网络错误", mToolbarHelper.getContentView());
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
                // Calling countDown again replaces the tick scheduled when the label was clicked,
                // so only one chain of ticks lowers secondes.
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(Register2.this, R.mipmap.icon_tip_right, "验证码已发送", mToolbarHelper.getContentView());
                            countDown();
                        }
                    });

                } else if (status == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipUtil.showToast(Register2.this, object.getString("msg"), mToolbarHelper.getContentView());
                            handler.removeCallbacksAndMessages(null);
                            cutTime.setVisibility(View.VISIBLE);
                            cutTime.setText("验证码获取失败，重新获取");
                            cutTime.setClickable(true);
                        }
                    });

                }
            }
        });

    }

    //开始倒计时
    private void countDown() {
        // The label stays locked while counting; the runnable unlocks it when the count reaches
        // zero.
        cutTime.setVisibility(View.VISIBLE);
        cutTime.setClickable(false);
        // 只保留一个倒计时任务，避免重复计数
        handler.removeCallbacks(runnable);
        // The first tick comes after one second, so until then the label keeps its previous text.
        handler.postDelayed(runnable, 1000);
    }

    //以下是友盟统计，统计代码已粘贴
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair so the analytics library can
        // measure time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
