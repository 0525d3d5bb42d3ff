/*
 * Shows one card or picture image, whose URL comes in the "imgUrl" extra, and lets the user open
 * it full size or delete it. Tapping the image opens ZoomImg with the same URL. The toolbar's 删除
 * button shows a confirmation dialog that is built once, on first use. Confirming calls delCard,
 * which posts the uuid from the "USER" preferences (written by Register3) and the "cu_id" extra,
 * and closes the screen when the server answers with status 1.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.crm.R;
import com.peltatix.crm.ZoomImg;
import com.peltatix.crm.utils.ImgLoader;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ScanBusinessCard extends BaseActivity {

    private ImageView businessCard;
    /**
     * Set in onCreate before initToolbar, because initViews displays it and passes it on to
     * ZoomImg.
     */
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_business_card);
        imgUrl = getIntent().getStringExtra("imgUrl");

        initToolbar();
    }

    @Override
    public void initViews() {
        businessCard = (ImageView) findViewById(R.id.img_businessCard_activity);
        ImgLoader.Display(businessCard, imgUrl);
        businessCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ScanBusinessCard.this,ZoomImg.class);
                intent.putExtra("imgUrl",imgUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("名片/图片");
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setRightButton("删除", rightBtnLisener);
        initViews();
    }

    @Override
    public void refresh() {

    }
    //删除
    private void delCard() {
        // uuid is null when nothing has stored it in USER; cu_id is read from the extras again on
        // every delete.
        String uuid = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid", null);
        String cu_id = getIntent().getStringExtra("cu_id");
        // Both values are checked before any request; if either check fails, a toast is shown and
        // nothing is sent.
        if (!StringUtils.isValide(uuid)) {
            ToastUtil.showToast(mContext, "获取个人信息失败，请重新登录");
            return;
        } else if (!StringUtils.isValide(cu_id)) {
            ToastUtil.showToast(mContext, "获取客户信息失败");
            return;
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/DeVisiting")
                .addParams("uuid", uuid)
                .addParams("cu_id", cu_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // The reply is handled only when getContext() returns non-null.
                        if (getContext() != null) {
                            // status starts at 0, so a reply that fails to parse, or has no status
                            // field, is reported as 删除失败.
                            int status = 0;
                            try {
                                status = JSON.parseObject(response).getIntValue("status");
                            } catch (Exception e) {
                                // 空的或非JSON的回复按删除失败处理
                            }
                            if (status == 1) {
                                // Success closes this screen and returns to the one that opened
                                // it.
                                finish();
                            } else {
                                ToastUtil.showToast(mContext, "删除失败");
                            }
                        }
                    }
                });
    }

    /**
     * Created lazily by createDeleteDialog and reused for every later tap on the delete button.
     */
    private Dialog deletDialog = null;

    private View.OnClickListener rightBtnLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    };

    //填充删除确认对话框
    private void createDeleteDialog() {
        // The null guard means the dialog is built once, so its listeners are attached only once.
        if (deletDialog == null) {
            deletDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            TextView tipContent = (TextView) view.findViewById(R.id.tipContent);
            tipContent.setText("是否删除？");

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only hides the dialog; the instance is kept for the next use.
                    deletDialog.dismiss();
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm calls delCard directly; the dialog stays shown while the request
                    // runs and after a failure.
                    delCard();
                }
            });
            deletDialog.setContentView(view);
            // Touching outside the dialog does not close it, so it is closed through its buttons
            // or the back key.
            deletDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void showDeleteDialog() {
        // Builds the dialog on first use, then shows the same instance every time after that.
        if (deletDialog != null) {
            deletDialog.show();
        } else {
            createDeleteDialog();
            deletDialog.show();
        }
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
