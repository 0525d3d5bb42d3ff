/*
 * Entry screen that offers login, a demo session, registration and password recovery. On creation
 * it blanks the stored mobile, password and uuid in the "USER" preferences, then initViews wires
 * one shared click listener and blocks clicks while four chained animations reveal the buttons one
 * after another. Only when the last animation ends do the buttons become clickable. The demo
 * button calls goDemo, which posts the device id to the server; a reply with status 1 stores that
 * id as the uuid and opens MainActivity, while any other outcome shows a toast and lets the user
 * press the button again.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.Constan;
import com.peltatix.crm.utils.DeviceUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.WindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * app介绍页面
 */

public class StartActivity extends BaseActivity {

    /**
     * Assigned in onCreate only while still null, so a later StartActivity does not replace the
     * first one stored here.
     */
    public static StartActivity instance;

    private Button btn_login;

    private Button btn_demo;

    private Button btn_register;

    private TextView btn_forgot_psw;

    int idex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        if (instance == null) {
            instance = this;
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window myWindow = this.getWindow();
        myWindow.setFlags(flag, flag);
        setContentView(R.layout.activity_start);
        //给sharepreference中的手机号、密码、uuid赋空值
        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mobile", null);
        editor.putString("password", null);
        editor.putString("uuid", null);
        // commit writes synchronously, so the blanked credentials are already saved when
        // TwinklingActivity next reads mobile and uuid to choose between MainActivity and this
        // screen.
        editor.commit();
        initViews();

    }

    /**
     * One listener serves all four buttons and dispatches on the view id; any other id falls to
     * default and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_login:
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    break;

                case R.id.btn_demo:
                    // Disabled so repeated taps cannot send several demo requests while one is
                    // pending; goDemo enables it again on a network error or a failed status, but
                    // leaves it disabled when the demo opens.
                    btn_demo.setEnabled(false);
                    goDemo();
                    break;

                case R.id.btn_forgot_psw:
                    startActivity(new Intent(StartActivity.this, ForgotPsw.class));
                    break;

                case R.id.btn_register:
                    startActivity(new Intent(StartActivity.this, Registert.class));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_demo = (Button) findViewById(R.id.btn_demo);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_forgot_psw = (TextView) findViewById(R.id.btn_forgot_psw);

        //设置按钮的点击事件
        btn_login.setOnClickListener(clickListener);
        btn_demo.setOnClickListener(clickListener);
        btn_register.setOnClickListener(clickListener);
        btn_forgot_psw.setOnClickListener(clickListener);

        //初始化按钮的点击状态（setOnClickListener 会把按钮设为可点击，所以放在它之后）
        btn_login.setClickable(false);
        btn_demo.setClickable(false);
        btn_register.setClickable(false);
        btn_forgot_psw.setClickable(false);

        //定义按钮的动画效果

        AnimationSet set4 = new AnimationSet(true);
        // set4 fades the register button in from fully transparent to opaque over 300 ms and is
        // the last step of the chain.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        set4.addAnimation(alpha);

        AnimationSet set1 = new AnimationSet(true);
        // X stays at 0, while Y starts one parent height below the button's own place and ends at
        // 0, so it slides up from below; with a 1920 px tall parent it starts 1920 px lower and
        // rises over 300 ms.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation1.setDuration(300);
        set1.addAnimation(translateAnimation1);

        // set2 and set3 repeat set1's motion as separate objects because each set carries its own
        // listener, which starts a different next step.
        AnimationSet set2 = new AnimationSet(true);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation2.setDuration(300);
        set2.addAnimation(translateAnimation2);

        AnimationSet set3 = new AnimationSet(true);
        TranslateAnimation translateAnimation3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation3.setDuration(300);
        set3.addAnimation(translateAnimation3);

        // Each listener makes its button visible when its animation starts and starts the next
        // button's animation when it ends: login, demo, forgot password, register, about 4 × 300 =
        // 1200 ms in total.
        set1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_login.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_demo.startAnimation(set2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_demo.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_forgot_psw.startAnimation(set3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_forgot_psw.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_register.startAnimation(set4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_register.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clicks are allowed only once the whole chain is done, so none of the buttons can
                // be tapped while still moving in.
                btn_login.setClickable(true);
                btn_demo.setClickable(true);
                btn_register.setClickable(true);
                btn_forgot_psw.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starts the chain; the other three animations are started only from the listeners above.
        btn_login.startAnimation(set1);

    }


    @Override
    public void initToolbar() {

    }

    @Override
    public void refresh() {

    }


    private void goDemo() {
        // The device id is captured as final so the callback can store it as the uuid once the
        // demo request succeeds.
        final String deviceId = DeviceUtil.getDeviceId(mContext);
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/Demonstration")
                .addParams("deviceId", deviceId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Re-enables the demo button after a network failure so the user can try again.
                btn_demo.setEnabled(true);
            }

            @Override
            public void onResponse(String response) {
                // fastjson's getIntValue gives 0 for a missing status, so a reply without status
                // counts as a failure, and so does an empty or non-JSON reply (e.g. an error page).
                int status;
                try {
                    status = JSON.parseObject(response).getIntValue("status");
                } catch (RuntimeException e) {
                    status = 0;
                }
                // Only status 1 counts as success; 0 from a missing status, a parse failure or any
                // other value takes the failure branch.
                if (status == 1) {
                    SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The device id becomes the uuid while mobile and password are blanked, so the
                    // session is marked as a demo rather than a logged-in user.
                    editor.putString("uuid", deviceId);
                    editor.putString("mobile", null);
                    editor.putString("password", null);
                    editor.commit();
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    // MainActivity receives showDemoIcon = true to tell it it was opened in demo
                    // mode.
                    intent.putExtra("showDemoIcon", true);
                    Constan.isYanshi = 0;
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "进入演示失败");
                    btn_demo.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics calls are paired in onResume and onPause so the library can record the
        // time spent on this page.
        MobclickAgent.onResume(this);
        WindowUtils.hidePopupWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
