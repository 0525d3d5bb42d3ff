/*
 * Shared base for the app's screens: on create it registers itself with an app-wide activity
 * manager, builds a toolbar wrapper when hasToolbar is set, and listens for a "dialog" broadcast
 * that pops up a non-cancelable dialog. The setContentView overloads route layouts through the
 * toolbar helper and keep the installed root in rootView. Lifecycle hooks track pause state in
 * isPause, pass resume and pause on to JPush, and, subject to a Constan flag, show a popup window
 * on restart and hide it on stop once the app leaves the foreground. Helpers start other screens,
 * find views, send asynchronous OkHttp requests over one shared static cookie store, and hide the
 * soft keyboard when a touch lands outside the focused EditText.
 */
package com.peltatix.crm.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.peltatix.crm.R;
import com.peltatix.crm.utils.ActivityUtil;
import com.peltatix.crm.utils.Constan;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.JavaNetCookieJar;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.ToolbarHelper;
import com.peltatix.crm.utils.WindowUtils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Starts true and is false only between onResume and onPause; createDialog reads it so a new
     * dialog is built only while the screen is resumed.
     */
    protected boolean isPause = true;
    protected ViewGroup rootView;
    public Context mContext;

    /**
     * Read once in onCreate, so a subclass must set it to false before super.onCreate runs, for
     * example in a field initializer, to skip the toolbar wrapper.
     */
    protected boolean hasToolbar = true;
    public ToolbarHelper mToolbarHelper;
    private MyBroadCaseReceiver receiveBroadCast;
    /**
     * Each instance gets its own client, but the cookie jar wraps the static cookieHandler, which
     * exists before any instance field runs, so cookies from one screen's responses are sent by
     * requests from every other screen.
     */
    private OkHttpClient client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(BaseActivity.cookieHandler)).build();
    public static CookieHandler cookieHandler = new CookieManager();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        if (hasToolbar) {
            mToolbarHelper = new ToolbarHelper(this);
        }
        // Paired with finishActivity in onDestroy, so the manager holds this screen for as long as
        // it lives.
        ActivityUtil.getAppManager().addActivity(this);
        receiveBroadCast = new MyBroadCaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dialog");
        // Unregistered in onDestroy; while registered, every live instance receives each "dialog"
        // broadcast.
        registerReceiver(receiveBroadCast, filter);
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // rootView becomes the view actually installed: the helper's result when a toolbar exists,
        // otherwise the layout inflated with a null parent, so layout attributes on its root
        // element are not applied.
        super.setContentView(
                rootView = (ViewGroup)
                        (mToolbarHelper == null ?
                                getLayoutInflater().inflate(layoutResID, null) :
                                mToolbarHelper.setContentView(layoutResID)));
    }

    @Override
    public void setContentView(View view) {
        // Without a toolbar the caller's view itself is cast to ViewGroup, so passing a plain View
        // throws ClassCastException.
        super.setContentView(
                rootView = (ViewGroup)
                        (mToolbarHelper == null ?
                                view : mToolbarHelper.setContentView(view)));
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params apply to whichever view is installed, the toolbar wrapper when there is one
        // rather than the caller's view.
        super.setContentView(
                rootView = (ViewGroup)
                        (mToolbarHelper == null ?
                                view : mToolbarHelper.setContentView(view)), params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPause = false;
        JPushInterface.onResume(BaseActivity.this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        this.isPause = true;
        JPushInterface.onPause(BaseActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the popup again each time the screen returns from being stopped; onStop hides it
        // under the same flag test.
        if (Constan.isYanshi != 10012) {
            WindowUtils.showPopupWindow(getApplicationContext());
        }
    }

    public abstract void initToolbar();

    public abstract void initViews();

    public abstract void refresh();



    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The helper is null when hasToolbar was false, so only the window title changes then.
        if (mToolbarHelper != null) mToolbarHelper.setTitle(title);
    }

    @Override
    public void startActivity(Intent intent) {

        // Any failure, such as no activity matching the intent, is printed and dropped, so the
        // caller, including every moveToNextPage overload, gets no signal that nothing started.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the popup only when no process of this package is in the foreground, so switching
        // between the app's own screens keeps it.
        if (!isAppOnForeground()) {
            if (Constan.isYanshi != 10012) {
                WindowUtils.hidePopupWindow();
            }
        }
    }

    @Override
    protected void onDestroy() {

        TipUtil.cancelCustomerToast();
        isPause = true;
        super.onDestroy();
        this.mContext = null;
        try {
            // A failed unregister is printed rather than thrown so the activity still leaves the
            // manager on the next line.
            unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityUtil.getAppManager().finishActivity(this);

    }


    /**
     * The shorter overloads chain down to the four-argument one with a null bundle, flag 0 and
     * includeExtras false.
     */
    public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle) {
        moveToNextPage(cls, bundle, 0);
    }

    public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle, int flag) {

        moveToNextPage(cls, bundle, false, flag);
    }

    public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle, boolean includeExtras, int flag) {
        Intent intent;
        // With includeExtras true the Intent that started this screen is reused and retargeted, so
        // its extras travel on and bundle entries overwrite keys of the same name.
        if (!includeExtras) {
            intent = new Intent();
        } else {
            intent = getIntent();
        }
        intent.setClass(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // A flag of 0 or less adds none; a positive value replaces the intent's flags rather than
        // adding to them.
        if (flag > 0) {
            intent.setFlags(flag);
        }

        startActivity(intent);
    }

    public void moveToNextPage(Class<?> cls) {
        this.moveToNextPage(cls, null);
    }

    public void moveToNextPage(Class<?> cls, int flag) {
        this.moveToNextPage(cls, null, flag);
    }


    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T getView(int id) {
        return $(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn;

        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isReturn = true;
        } else {
            isReturn = super.onOptionsItemSelected(item);
        }

        return isReturn;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Asynchronous: enqueue returns at once and OkHttp runs the callback on one of its own
     * background threads, so UI updates must be posted back to the main thread.
     */
    protected void Get(String path, Callback callback) {


        // 创建一个Request
        Request request = new Request.Builder().url(path).build();
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
        }
        client.newCall(request).enqueue(callback);

        // 嗯对，new一个请求的call对象，  其实就是真的去请求   .  enqueue是入列的意思
    }

    /**
     * post 请求
     */
    protected void Post(String path, RequestBody body, Callback callback) {

        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
        }
        Request request = new Request.Builder().url(path).post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Sends the whole file as the raw request body, labelled with a markdown media type.
     */
    protected void Post(String path, File file, Callback callback) {

        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
        }
        // 创建一个Request
        Request request = new Request.Builder().url(path)
                .post(RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file)).build();
        client.newCall(request).enqueue(callback);


    }

    /**
     * With body holding fields a=1 and b=2, the request carries parts a, b and then the file under
     * name key with filename fileName.
     */
    protected void Post(String path, String key, String fileName, File file, RequestBody body, Callback callback) {

        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookieHandler)).build();
        }
        // 创建一个Request

        RequestBody fileBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
        // A multipart/form-data form: the fields of body (a FormBody), then the file once, as form
        // field key named fileName.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Only a FormBody's fields are copied; any other body type adds nothing to the form.
        if (body instanceof FormBody) {
            for (int i = 0; i < ((FormBody) body).size(); i++) {
                form.addFormDataPart(((FormBody) body).name(i), ((FormBody) body).value(i));
            }
        }
        RequestBody rb = form.addFormDataPart(key, fileName, fileBody).build();

        Request request = new Request.Builder().url(path).post(rb).build();
        client.newCall(request).enqueue(callback);


    }


    /**
     * 应用是否处于前台
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null list is treated as being in the background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public class MyBroadCaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("dialog".equals(action)) {
                // Every action other than "dialog" is ignored.
                showDialog();
            }
        }
    }

    /*************
     * 点击软键盘以外的区域，键盘自动收起
     **************/

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, and the event is always passed on, so the touch still
        // reaches its target after the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isHideInput(v, ev)) {
                hideKeyBoard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判定是否需要隐藏
    public boolean isHideInput(View v, MotionEvent ev) {
        // For an EditText at left 100, top 200, 300 wide and 50 tall, a touch at (150, 220) is
        // inside and returns false, while (50, 220) returns true; the comparisons are strict, so a
        // touch exactly on the border counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        // Focus on anything other than an EditText never hides the keyboard.
        return false;
    }

    // 隐藏软键盘
    private void hideKeyBoard(View v) {
        if (v != null) {
            DeviceUtils.hideSoftKeyboard(v);
        }
    }

    private Dialog dialog;

    private void createDialog() {

        // A broadcast that arrives while the screen is paused builds nothing and leaves dialog
        // null, so the next broadcast tries again.
        if (dialog == null && !isPause) {
            View view = LayoutInflater.from(this).inflate(R.layout.reputation_layout, null, false);
            dialog = new Dialog(mContext, R.style.myDialog);
            view.findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps the Dialog object, so later broadcasts show the same dialog
                    // again.
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void showDialog() {
        // Re-showing an existing dialog does not check isPause, unlike first creation.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            createDialog();
        }
    }
}
