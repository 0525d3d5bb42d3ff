/*
 * Loads one customer by cu_id from CustomerDetail, fills twelve edit fields and a tag label, and
 * posts the edited values with uuid and cu_id to EditCustomer. KEYS and IDS are parallel arrays,
 * so index i ties a server field to its EditText for loading, change detection and saving. The
 * loaded array and loadedTagId keep what arrived from the server. isChanged compares the screen
 * against them, so both the system Back key and the toolbar arrow ask for confirmation before
 * edits are discarded. Saving reuses AddCustomer.checkCustomer on the first two fields and
 * finishes only on status 1.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.entity.TagNewEntity;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TagSingleChoice;
import com.peltatix.crm.utils.TipUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 编辑客户资料：载入 CustomerDetail，修改后提交 EditCustomer；标签用 TagSingleChoice 选。
 * 有未保存的修改时返回先确认。
 */
public class EditCustomerInfo extends BaseActivity {

    /**
     * 与 edits 一一对应，是 CustomerDetail 返回与 EditCustomer 接收的字段名
     */
    private static final String[] KEYS = {"name", "mobile", "email", "qq", "source", "company_name",
            "company_industry", "company_scale", "company_city", "company_adress",
            "company_introduction", "remarks"};
    /**
     * Must keep the same length and order as KEYS, with the name field at index 0 and the mobile
     * field at index 1, because saving reads those two by position.
     */
    private static final int[] IDS = {R.id.edit_name, R.id.edit_mobile, R.id.edit_email, R.id.edit_qq,
            R.id.edit_source, R.id.edit_company_name, R.id.edit_company_industry, R.id.edit_company_scale,
            R.id.edit_company_city, R.id.edit_company_address, R.id.edit_company_introduction, R.id.edit_remarks};

    /**
     * Customer id from the starting intent, sent with both the detail request and the edit
     * request.
     */
    private String cu_id;
    /**
     * Read from the USER preferences and null when none is stored; it goes to TagSingleChoice and
     * to the edit request.
     */
    private String uuid;
    private EditText[] edits = new EditText[IDS.length];
    private TextView tagText;
    /**
     * The tag id currently chosen; it starts from the server value and changes whenever
     * TagSingleChoice reports a choice.
     */
    private String tagId;
    /**
     * 载入时的值，为 null 表示还没载入
     */
    private String[] loaded;
    /**
     * The tag id as loaded, which is the baseline isChanged compares tagId against.
     */
    private String loadedTagId;
    /**
     * Created on the first unsaved-changes prompt and reused after that.
     */
    private Dialog tipDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer_info);
        cu_id = getIntent().getStringExtra("cu_id");
        uuid = getSharedPreferences("USER", MODE_PRIVATE).getString("uuid", null);
        initToolbar();
        initData();
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        // Routes the toolbar back arrow through onBackPressed so it gets the same unsaved-changes
        // check as the system Back key.
        mToolbarHelper.setBackListner(backListner);
        mToolbarHelper.setTitle("编辑客户资料");
        mToolbarHelper.setRightButton("保存", saveLisener);
        initViews();
    }

    @Override
    public void initViews() {
        for (int i = 0; i < IDS.length; i++) {
            edits[i] = (EditText) findViewById(IDS[i]);
        }
        tagText = (TextView) findViewById(R.id.edit_tag);
        findViewById(R.id.edit_tag_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current tagId is passed to show together with uuid. A choice only updates
                // tagId and the label, and nothing is sent until save.
                new TagSingleChoice(mContext, new TagSingleChoice.TagCallback() {
                    @Override
                    public void onChoiced(TagNewEntity choiceTag) {
                        tagId = choiceTag.getTag_id();
                        tagText.setText(choiceTag.getTag());
                    }
                }).show(uuid, tagId);
            }
        });
    }

    @Override
    public void refresh() {

    }

    private void initData() {
        // Called once from onCreate. Until the response arrives, loaded stays null, which turns
        // save into a no-op and lets Back exit without asking.
        OkHttpUtils.post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerDetail")
                .addParams("cu_id", cu_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (getContext() != null) {
                            TipUtil.showToast(mContext, "连接服务器失败", mToolbarHelper.getContentView());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (getContext() == null) {
                            return;
                        }
                        // A missing list object means no customer came back, so loaded stays null
                        // and the screen cannot be saved.
                        JSONObject customer = JSON.parseObject(response).getJSONObject("list");
                        if (customer == null) {
                            TipUtil.showToast(mContext, "获取客户信息失败", mToolbarHelper.getContentView());
                            return;
                        }
                        // Each snapshot value is read back from its EditText after setText, so
                        // loaded holds the text the field actually shows, never null, and the
                        // later equals calls compare like with like.
                        loaded = new String[KEYS.length];
                        for (int i = 0; i < KEYS.length; i++) {
                            edits[i].setText(customer.getString(KEYS[i]));
                            loaded[i] = edits[i].getText().toString();
                        }
                        // loadedTagId copies tagId so that a tag the user never touched does not
                        // count as a change.
                        tagId = customer.getString("tag_id");
                        loadedTagId = tagId;
                        tagText.setText(customer.getString("tag"));
                    }
                });
    }

    /**
     * Nothing counts as changed before the detail arrives. Fields are compared untrimmed, so
     * adding a trailing space counts as a change even though save would trim it.
     */
    private boolean isChanged() {
        if (loaded == null) {
            return false;
        }
        for (int i = 0; i < KEYS.length; i++) {
            if (!loaded[i].equals(edits[i].getText().toString())) {
                return true;
            }
        }
        // The comparison handles null: both null means unchanged and exactly one null means
        // changed. For example, a null loaded tag with a tag now picked gives true.
        return tagId == null ? loadedTagId != null : !tagId.equals(loadedTagId);
    }

    private View.OnClickListener saveLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save is ignored until the customer has loaded, so blank fields are never posted over
            // the stored record.
            if (loaded == null) {
                return;
            }
            // Per the KEYS order, index 0 is the name and index 1 is the mobile. Both are
            // normalized the same way as in AddCustomer before the shared check.
            String name = edits[0].getText().toString().trim();
            String mobile = edits[1].getText().toString().replace(" ", "");
            if (!AddCustomer.checkCustomer(EditCustomerInfo.this, name, mobile)) {
                return;
            }
            PostFormBuilder builder = OkHttpUtils.post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/EditCustomer")
                    .addParams("uuid", uuid)
                    .addParams("cu_id", cu_id);
            for (int i = 0; i < KEYS.length; i++) {
                // The space-stripped mobile replaces index 1, and every other field is sent
                // trimmed, empty ones included.
                builder.addParams(KEYS[i], i == 1 ? mobile : edits[i].getText().toString().trim());
            }
            // tag_id is left out of the request when no valid tag is chosen, rather than sent
            // empty.
            if (StringUtils.isValide(tagId)) {
                builder.addParams("tag_id", tagId);
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (getContext() != null) {
                        TipUtil.showToast(mContext, "连接服务器失败", mToolbarHelper.getContentView());
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (getContext() == null) {
                        return;
                    }
                    JSONObject res = JSON.parseObject(response);
                    if (res.getIntValue("status") == 1) {
                        // On success the activity just finishes and sets no result for the caller.
                        finish();
                    } else {
                        String msg = res.getString("msg");
                        TipUtil.showToast(mContext, StringUtils.isValide(msg) ? msg : "保存失败", mToolbarHelper.getContentView());
                    }
                }
            });
        }
    };

    private View.OnClickListener backListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // With unsaved edits the dialog decides whether to leave; otherwise normal Back handling
        // runs.
        if (isChanged()) {
            showTipDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            TextView tipContent = (TextView) view.findViewById(R.id.tipContent);
            tipContent.setText("尚未保存，是否退出编辑？");
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("确定");
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            // Cancel only hides the dialog and keeps the edits, while the confirm button finishes
            // without saving.
            cancelBtn.setOnClickListener(v -> tipDialog.dismiss());
            deleteBtn.setOnClickListener(v -> finish());
            tipDialog.setContentView(view);
            // Touches outside the dialog do not close it.
            tipDialog.setCanceledOnTouchOutside(false);
        }
        tipDialog.show();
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
