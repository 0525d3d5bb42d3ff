/*
 * Collects a customer name and mobile number, checks them, and posts them as a one-element JSON
 * list to the FullAdds endpoint along with the user's uuid. The toolbar's save button drives the
 * flow: saveLisener reads and normalizes the fields, checkCustomer validates them, and save sends
 * the request. On status 1 the activity finishes with a result that carries the position it was
 * started with. Otherwise it shows the server message or a fallback. checkCustomer is static and
 * package-visible, so EditCustomerInfo applies the same rules.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.MyTools;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 添加客户：姓名和手机号，可由 customerName / customerPhone 预先填好。
 * 从通讯录添加时（请求码 10103）成功后以结果码 10104 带回启动时的 position。
 */
public class AddCustomer extends BaseActivity {

    private EditText nameEdit;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("添加客户");
        mToolbarHelper.setRightButton("保存", saveLisener);
        // initViews is reached from here rather than from onCreate, so the fields are bound once
        // initToolbar returns, and onCreate relies on that order.
        initViews();
    }

    @Override
    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.edit_customer_name);
        phoneEdit = (EditText) findViewById(R.id.edit_customer_phone);
        String name = getIntent().getStringExtra("customerName");
        String phone = getIntent().getStringExtra("customerPhone");
        // Extras that StringUtils.isValide rejects leave the field as the layout defines it.
        if (StringUtils.isValide(name)) {
            nameEdit.setText(name);
        }
        if (StringUtils.isValide(phone)) {
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void refresh() {

    }

    private View.OnClickListener saveLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = nameEdit.getText().toString().trim();
            // The name is only trimmed, but the phone has every space removed, so input like 138
            // 0000 0000 reaches validation as 13800000000.
            String phone = phoneEdit.getText().toString().replace(" ", "");
            if (checkCustomer(AddCustomer.this, name, phone)) {
                save(name, phone);
            }
        }
    };

    /**
     * 客户的姓名不能为空，号码要是手机号；不合格时提示并返回 false（EditCustomerInfo 保存时也用）
     */
    static boolean checkCustomer(BaseActivity activity, String name, String phone) {
        // The name is checked before the phone, so when both are wrong only the name message
        // appears.
        if (!StringUtils.isValide(name)) {
            TipUtil.showToast(activity, "请输入客户姓名", activity.mToolbarHelper.getContentView());
            return false;
        }
        if (!MyTools.isMobile(phone)) {
            TipUtil.showToast(activity, "请输入正确的手机号码", activity.mToolbarHelper.getContentView());
            return false;
        }
        return true;
    }

    private void save(String name, String phone) {
        // The endpoint takes a list, so the single customer is wrapped in a one-element array such
        // as [{"name":"A","mobile":"13800000000"}].
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("mobile", phone);
        array.add(object);
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/FullAdds")
                .addParams("uuid", CrmApplication.getUuid())
                .addParams("list", array.toJSONString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Nothing is shown when getContext() returns null.
                if (getContext() != null) {
                    TipUtil.showToast(mContext, "连接服务器失败", mToolbarHelper.getContentView());
                }
            }

            @Override
            public void onResponse(String response) {
                // The response is dropped when getContext() returns null, so no result is set and
                // finish is not called.
                if (getContext() == null) {
                    return;
                }
                JSONObject res = JSON.parseObject(response);
                if (res.getIntValue("status") == 1) {
                    Intent intent = new Intent();
                    // The caller's position extra is passed back unchanged, or -1 when it was not
                    // supplied, so the result identifies the entry the caller passed in.
                    intent.putExtra("position", getIntent().getIntExtra("position", -1));
                    setResult(10104, intent);
                    finish();
                } else {
                    String msg = res.getString("msg");
                    // A blank or missing msg falls back to a generic failure text.
                    TipUtil.showToast(mContext, StringUtils.isValide(msg) ? msg : "添加失败", mToolbarHelper.getContentView());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
