/*
 * Shows one customer's details, identified by the "cu_id" intent extra, and lets the user act on
 * that customer. onCreate puts two fragments in one container and shows the customer-data fragment
 * first. The header tabs switch which fragment is visible and rebind the bottom button to the
 * matching edit screen. Each onResume posts cu_id to the server and fills in the name, tag,
 * importance star and contact fields from the "list" object. The star, call, SMS and qq icons then
 * act on those fields, and the star toggle changes curentStarIconStatus only after the server
 * reports success.
 */
package com.peltatix.crm.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.CeShiAdapter;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.peltatix.crm.fragment.CustomerDataFragment;
import com.peltatix.crm.fragment.GenJInRecordFragment;
import com.peltatix.crm.utils.MyTools;
import com.peltatix.crm.utils.NetUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 客户详情页
 */

public class CustomerDetail extends BaseActivity {

    /**
     * Read from the intent in onCreate and passed to every server request and edit-screen launch;
     * initData sends nothing while it is null.
     */
    private String cu_id;
    public ScrollView scroller;
    private RelativeLayout customerData;
    private RelativeLayout recordData;
    private Button whatDoing;
    private TextView customerName;
    private TextView tvTag;
    private TextView customerInfoText;
    private TextView genjinRecordText;
    private CustomerDataFragment customerDataFragment;
    private GenJInRecordFragment genJInRecordFragment;
    /**
     * Tags the two fragments are added under: index 0 is customer data and index 1 is follow-up
     * records. The restore path and the tab listener find the fragments by these tags.
     */
    private String[] fragmentTag = {"customerDataFragment", "genJInRecordFragment"};
    private View line1;
    private View line2;
    private ImageView starIcon;
    private ImageView callIcon;
    private ImageView snsIcon;
    private ImageView qqIcon;
    private CustomerEntity customerEntity;

    /**
     * Contact values copied from the latest detail response; they stay null until that response
     * has been bound.
     */
    private String telephoneNamber;
    private String emailNamber;
    private String qqNamber;
    /**
     * Shared by the star toggle and the qq checks; it is created the first time it is needed and
     * reused after that, and starImg and starTx are looked up from it again on each use.
     */
    private Dialog starDialog;
    private ImageView starImg;
    private TextView starTx;
    /**
     * "1" marks the customer as important and "2" as not; initData sets it from import_status. Its
     * current value is sent as the status parameter, and a successful toggle flips it.
     */
    private String curentStarIconStatus = "2";
    /**
     * Assigned a CeShiAdapter in onCreate and stopped on back press and on destroy.
     */
    private StopAudio stopAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        cu_id = getIntent().getStringExtra("cu_id");
        stopAudio = new CeShiAdapter();
        // On first creation both fragments are added with records hidden. After recreation the
        // fragment manager has already restored them, so they are found by tag instead of being
        // added a second time, and the same visibility is applied again.
        if(savedInstanceState == null){
            customerDataFragment = CustomerDataFragment.getInstance();
            genJInRecordFragment = GenJInRecordFragment.getInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_customerDetail, customerDataFragment, fragmentTag[0])
                    .add(R.id.content_customerDetail, genJInRecordFragment, fragmentTag[1])
                    .hide(genJInRecordFragment)
                    .show(customerDataFragment)
                    .commit();
        }
        else{
            customerDataFragment = (CustomerDataFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag[0]);
            genJInRecordFragment = (GenJInRecordFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag[1]);
            getSupportFragmentManager().beginTransaction()
                    .hide(genJInRecordFragment)
                    .show(customerDataFragment)
                    .commit();
        }
        // initToolbar ends by calling initViews, so views are bound after setContentView and
        // before onResume's initData writes to them.
        initToolbar();
    }

    @Override
    protected void onResume() {
        // Loading in onResume rather than onCreate means returning from an edit screen shows the
        // updated details.
        super.onResume();
        MobclickAgent.onResume(this);
        initData();
    }

    /**
     * Posts cu_id and binds the reply to the header views. Both callbacks check getContext()
     * before touching the UI. A reply that is not JSON falls to the outer catch, and a "list" that
     * cannot be read as an object returns early; either way only a log line or nothing results.
     */
    private void initData() {
        if(cu_id != null) {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerDetail")
                    .addParams("cu_id", cu_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (getContext() != null) {
                                // A network failure only shows a tip anchored to the toolbar
                                // content view; the fields keep their previous values.
                                TipUtil.showToast(CustomerDetail.this, "连接服务器失败", mToolbarHelper.getContentView());
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (getContext() != null) {
                                try {
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    JSONObject obj;
                                    try {
                                        obj = jsonObject.getJSONObject("list");

                                    } catch (Exception e) {
                                        return;
                                    }
                                    // If "list" is absent, obj is null and obj.toJSONString()
                                    // throws here, so the catch below only logs and no view
                                    // changes.
                                    try {
                                        //数据解析部分
                                        customerEntity = JSON.parseObject(obj.toJSONString(), CustomerEntity.class);
                                        //各种赋值
                                        //名字
                                        customerName.setText(customerEntity.getName());
                                        //tag
                                        if(StringUtils.isValide(customerEntity.getTag())){
                                            tvTag.setText(customerEntity.getTag());
                                        }else{
                                            tvTag.setText("无");
                                        }
                                        //重要状态
                                        if(customerEntity.getImport_status() == 1){
                                            starIcon.setImageResource(R.mipmap.icon_3_9zhongyao);
                                            curentStarIconStatus = "1";
                                        }else{
                                            starIcon.setImageResource(R.mipmap.icon_3_9zhongyao2);
                                            curentStarIconStatus = "2";

                                        }
                                        //电话号码
                                        telephoneNamber = customerEntity.getMobile();
                                        //邮箱
                                        emailNamber = customerEntity.getEmail();
                                        //QQ号码
                                        qqNamber = customerEntity.getQq();
                                        // The qq icon image depends on whether qqNamber is valid.
                                        // Both branches leave it clickable, so a tap with no
                                        // number reaches the explanation message in contactClick.
                                        if(StringUtils.isValide(qqNamber)){
                                            qqIcon.setImageResource(R.mipmap.btn_3_5qq2);
                                            qqIcon.setClickable(true);
                                        }else{
                                            qqIcon.setImageResource(R.mipmap.btn_3_5qq);
                                            qqIcon.setClickable(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e("-----", "服务器错误");
                                    }

                                } catch (Exception e) {
                                    Log.e("-----", "服务器错误");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void initViews(){
        // Binds the views and attaches their listeners. All four contact icons share contactClick,
        // which branches on the view id. whatDoing starts on goEditInfo to match the customer-data
        // fragment shown first.
        scroller = (ScrollView) this.findViewById(R.id.myScroll);
        starIcon = (ImageView) this.findViewById(R.id.zyyf);
        starIcon.setOnClickListener(contactClick);
        callIcon = (ImageView) this.findViewById(R.id.call);
        callIcon.setOnClickListener(contactClick);
        snsIcon = (ImageView) this.findViewById(R.id.sns);
        snsIcon.setOnClickListener(contactClick);
        qqIcon = (ImageView) this.findViewById(R.id.qq);
        qqIcon.setOnClickListener(contactClick);
        customerName = (TextView) this.findViewById(R.id.customerName);
        customerData = (RelativeLayout) this.findViewById(R.id.customerInfoBtn);
        recordData = (RelativeLayout) this.findViewById(R.id.genjinRecord_customerdetail);
        tvTag = (TextView) this.findViewById(R.id.tv_tag);
        line1 = this.findViewById(R.id.customerInfoLine1);
        line2 = this.findViewById(R.id.genjinRecord_line2);
        whatDoing = (Button) this.findViewById(R.id.customerBtn);
        customerInfoText = (TextView) this.findViewById(R.id.customerInfoText);
        genjinRecordText = (TextView) this.findViewById(R.id.genjinRecordText);
        customerData.setOnClickListener(fragmentExchangLisener);
        recordData.setOnClickListener(fragmentExchangLisener);
        whatDoing.setOnClickListener(goEditInfo);
    }

    /**
     * Looks the fragments up by tag on each click rather than using the fields, so it also works
     * on the instances restored after recreation. Each branch swaps the visible fragment, colours
     * the chosen tab green and the other a fixed grey, moves the underline, and swaps the button's
     * background and listener so the button always edits the visible tab.
     */
    private View.OnClickListener fragmentExchangLisener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.customerInfoBtn:
                    getSupportFragmentManager().beginTransaction()
                            .hide(getSupportFragmentManager().findFragmentByTag(fragmentTag[1]))
                            .show(getSupportFragmentManager().findFragmentByTag(fragmentTag[0]))
                            .commit();
                    customerInfoText.setTextColor(getResources().getColor(R.color.basic_color_green));
                    genjinRecordText.setTextColor(Color.parseColor("#969696"));
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                    whatDoing.setBackgroundResource(R.drawable.edit_customer_data_btn);
                    whatDoing.setOnClickListener(goEditInfo);
                    break;
                case R.id.genjinRecord_customerdetail:
                    getSupportFragmentManager().beginTransaction()
                            .hide(getSupportFragmentManager().findFragmentByTag(fragmentTag[0]))
                            .show(getSupportFragmentManager().findFragmentByTag(fragmentTag[1]))
                            .commit();
                    genjinRecordText.setTextColor(getResources().getColor(R.color.basic_color_green));
                    customerInfoText.setTextColor(Color.parseColor("#969696"));
                    line1.setVisibility(View.INVISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    whatDoing.setBackgroundResource(R.drawable.edit_customer_record_btn);
                    whatDoing.setOnClickListener(goEditRecord);
                    break;
            }
        }
    };
    /**
     * Opens EditCustomerInfo for this customer; the onResume reload then picks up any saved
     * changes.
     */
    private View.OnClickListener goEditInfo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CustomerDetail.this, EditCustomerInfo.class);
            intent.putExtra("cu_id", cu_id);
            startActivity(intent);
        }
    };
    /**
     * Opens EditGenJIn for this customer to add a follow-up record.
     */
    private View.OnClickListener goEditRecord = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CustomerDetail.this, EditGenJIn.class);
            intent.putExtra("cu_id", cu_id);
            startActivity(intent);
        }
    };
    /**
     * Handles the star, call, SMS and qq icons, switching on the id of the clicked view.
     */
    private View.OnClickListener contactClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.zyyf:
                    //重要客户
                    if (starDialog == null) {
                        // The dialog is not cancellable by back press or an outside touch;
                        // starRunnable is what dismisses it.
                        starDialog = new Dialog(mContext, R.style.Dialogstyle);
                        starDialog.setContentView(R.layout.zykh_toast);
                        starDialog.setCancelable(false);
                        starDialog.setCanceledOnTouchOutside(false);
                    }
                    starImg = (ImageView) starDialog.findViewById(R.id.zy_toast_img);
                    starTx = (TextView) starDialog.findViewById(R.id.zy_toast_tx);
                    // The request carries the current state. For example, in state "1" it sends
                    // status=1, and a reply with status 1 changes the state to "2", sets the
                    // outline star and shows the cancelled message. In state "2" it sends
                    // status=2, and success changes the state to "1". A network error does
                    // nothing.
                    if (curentStarIconStatus.equals("1")) {
                        OkHttpUtils
                                .post()
                                .url("http://203.0.113.10/crm2/index.php/Home/Index/IsSetImportant")
                                .addParams("cu_id", cu_id)
                                .addParams("status", curentStarIconStatus)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {

                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        // Starts at 0 so an empty or non-JSON reply falls through
                                        // to the failure toast.
                                        int status = 0;
                                        try {
                                            status = JSON.parseObject(response).getIntValue("status");
                                        } catch (Exception e) {
                                            // 空的或非JSON的回复按设置失败处理
                                        }
                                        if (status == 1) {
                                            curentStarIconStatus = "2";
                                            starImg.setBackgroundResource(R.mipmap.icon_3_8quxiao);
                                            starTx.setText("已取消设置重要客户");
                                            starDialog.show();
                                            starIcon.setImageResource(R.mipmap.icon_3_9zhongyao2);
                                            // Closes the result dialog after a fixed delay without
                                            // blocking the calling thread.
                                            new Thread(starRunnable).start();
                                        } else {
                                            ToastUtil.showToast(mContext,"设置失败");
                                        }
                                    }
                                });
                    } else {
                       OkHttpUtils
                                   .post()
                                   .url("http://203.0.113.10/crm2/index.php/Home/Index/IsSetImportant")
                                   .addParams("cu_id", cu_id)
                                   .addParams("status", curentStarIconStatus)
                                   .build()
                                   .execute(new StringCallback() {
                                           @Override
                                           public void onError(Call call, Exception e) {

                                           }

                                           @Override
                                           public void onResponse(String response) {
                                               int status = 0;
                                               try {
                                                   status = JSON.parseObject(response).getIntValue("status");
                                               } catch (Exception e) {
                                                   // 空的或非JSON的回复按设置失败处理
                                               }
                                               if(status == 1){
                                                   curentStarIconStatus = "1";
                                                   starImg.setBackgroundResource(R.mipmap.icon_3_7zhongyao);
                                                   starTx.setText("已设为重要客户");
                                                   starDialog.show();
                                                   starIcon.setImageResource(R.mipmap.icon_3_9zhongyao);
                                                   new Thread(starRunnable).start();
                                               }
                                               else{
                                                   ToastUtil.showToast(mContext,"设置失败");
                                               }
                                           }
                                   });
                    }
                    break;
                case R.id.call:
                    //打电话
                    showTipDialog();
                    break;
                case R.id.sns:
                    //发短信
                    Intent intentSns = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telephoneNamber));
                    startActivity(intentSns);
                    break;
                case R.id.qq:
                    //qq聊天
                    if(!MyTools.isApkInstalled(mContext,"com.tencent.mobileqq")){
                        if(starDialog == null){
                            starDialog = new Dialog(mContext, R.style.Dialogstyle);
                            starDialog.setContentView(R.layout.zykh_toast);
                            starDialog.setCancelable(false);
                            starDialog.setCanceledOnTouchOutside(false);
                        }
                        starImg = (ImageView) starDialog.findViewById(R.id.zy_toast_img);
                        starTx = (TextView) starDialog.findViewById(R.id.zy_toast_tx);
                        starImg.setBackgroundResource(R.mipmap.icon_3_8quxiao);
                        starTx.setText("您还没有下载QQ客户端");
                        starDialog.show();
                        new Thread(starRunnable).start();
                    }
                    else{
                        if(!StringUtils.isValide(qqNamber)){
                            if (starDialog == null) {
                                starDialog = new Dialog(mContext, R.style.Dialogstyle);
                                starDialog.setContentView(R.layout.zykh_toast);
                                starDialog.setCancelable(false);
                                starDialog.setCanceledOnTouchOutside(false);
                            }
                            starImg = (ImageView) starDialog.findViewById(R.id.zy_toast_img);
                            starTx = (TextView) starDialog.findViewById(R.id.zy_toast_tx);
                            starImg.setBackgroundResource(R.mipmap.icon_3_8quxiao);
                            starTx.setText("您还没有录入QQ号码");
                            starDialog.show();
                            new Thread(starRunnable).start();
                        }
                        else{
                            // qqNamber is appended unencoded as the uin query value.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qqNamber;
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Sleeps 2000 ms and then dismisses starDialog. If the sleep is interrupted, the stack trace
     * is printed and the dialog stays open.
     */
    private Runnable starRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                Thread.sleep(2000);
                starDialog.dismiss();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initToolbar() {
        // Sets a centred title and the back button, then binds the views; onCreate reaches
        // initViews only through this method.
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("客户详情");
        initViews();
    }

    /**
     * Required by BaseActivity; this screen reloads through onResume instead.
     */
    @Override
    public void refresh() {
    }

    /**
     * Single-method callback; onCreate supplies the implementation as a CeShiAdapter.
     */
    public interface StopAudio {
        public abstract void stop();
    }

    public String getCu_id() {
        return cu_id;
    }

    /**
     * A new id is used by the next request; the details reload on the next onResume.
     */
    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    /**
     * Posts the given status for the given customer and shows a success or failure toast. Unlike
     * the star branch of contactClick, it changes neither curentStarIconStatus nor the star icon.
     */
    private void changeImportantStatus(String cu_id, String currentStatus) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/IsSetImportant")
                .addParams("cu_id", cu_id)
                .addParams("status", currentStatus)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    // A reply without a parseable status of 1, including empty or non-JSON text,
                    // is reported as failure.
                    @Override
                    public void onResponse(String response) {
                        int status = 0;
                        try {
                            status = JSON.parseObject(response).getIntValue("status");
                        } catch (Exception e) {
                            // 空的或非JSON的回复按设置失败处理
                        }
                        if(status == 1){
                            ToastUtil.showToast(mContext,"设置成功");
                        }else{
                            ToastUtil.showToast(mContext,"设置失败");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The superclass handles navigation first, and then stopAudio is stopped.
        super.onBackPressed();
        stopAudio.stop();
    }

    @Override
    protected void onDestroy() {
        // Stops stopAudio again when the activity is destroyed, which also covers exits that do
        // not come through the back button.
        super.onDestroy();
        stopAudio.stop();
    }
    /**
     * Confirmation dialog for dialling; it is built once by createTipDialog and then reused.
     */
    private Dialog tipDialog = null;
    /**
     * 拨号确认弹出框
     */
    private void showTipDialog(){
        // A reused dialog gets its number text set again because telephoneNamber may have changed
        // after a later reload; createTipDialog sets the text only when the dialog is built.
        if(tipDialog != null){
            ((TextView) tipDialog.findViewById(R.id.tipContent)).setText(telephoneNamber);
            tipDialog.show();
        }
        else{
            createTipDialog();
            tipDialog.show();
        }
    }

    /**
     * 创建弹出框
     */
    private void createTipDialog() {
        // Builds the dialog from calltiplayout and relabels its delete button as the dial button.
        // Cancel only dismisses the dialog. The listeners read telephoneNamber when clicked, so
        // they use the latest loaded number.
        if (tipDialog == null) {
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.calltiplayout, null);
            TextView tip = (TextView) view.findViewById(R.id.tipContent);
            tip.setText(telephoneNamber);
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("拨号");
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setOnClickListener(v -> {
                tipDialog.dismiss();
            });
            deleteBtn.setOnClickListener(v -> {
                tipDialog.dismiss();
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephoneNamber));
                // Without CALL_PHONE permission the click only closes the dialog. With it, the
                // call starts and a record is written to the local database.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intentCall);
                    SynchronousCallRecordsEntity entity = new SynchronousCallRecordsEntity();
                    entity.setMobile(telephoneNamber);
                    // Stored as whole seconds in text; for example, 12345678 ms becomes "12345".
                    entity.setTime(System.currentTimeMillis() / 1000 + "");
                    entity.setStatus(2);
                    DBManager.getInstance(getContext()).insertCallRecords(entity);
                    // The broadcast that announces the new record is sent only on Wi-Fi; on other
                    // networks the record stays in the local database.
                    if (NetUtil.getNetworkState(getContext()) == NetUtil.NETWORK_WIFI) {
                        Intent intent = new Intent();
                        intent.setAction("crmOneRecordAdd");
                        getContext().sendBroadcast(intent);
                    }
                }
            });
            tipDialog.setContentView(view);
            tipDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so that the analytics agent sees where
        // each visit to the screen starts and ends.
        MobclickAgent.onPause(this);
    }
}
