/*
 * Shows one customer's stored details on a detail screen and lets the user dial the customer's
 * mobile number. The customer id comes from the hosting CustomerDetail activity when the view is
 * built. On every resume the record is fetched from the server as JSON and copied into the text
 * views. A business-card thumbnail appears only when the record names an image; tapping it opens a
 * full viewer. Tapping the call row opens a confirm dialog that logs an unsynced call record and
 * then places the call.
 */
package com.peltatix.crm.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.ScanBusinessCard;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.peltatix.crm.utils.ImgLoader;
import com.peltatix.crm.utils.NetUtil;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

public class CustomerDataFragment extends BaseFragment {

    private TextView tvTelephone;
    private TextView tvCustomerSource;
    private TextView tvCompanyName;
    private TextView tvCompanyIndustry;
    private TextView tvCompanyScale;
    private TextView tvCompanyCity;
    private TextView tvCompanyAddress;
    private TextView tvCompanyInstroduction;
    private TextView tvEmail;
    private TextView tvQq;
    private TextView tvRemark;

    /**
     * Replaced by each successful fetch; stays null until the first response parses.
     */
    private CustomerEntity customerEntity;

    private ImageView businessCard;
    /**
     * Set only when the record has a card image path, so it stays null while the thumbnail is
     * hidden.
     */
    private String imgUrl = null;
    /**
     * Read from the hosting activity in onCreateView; while it is null, initData sends no request.
     */
    private String cu_id;

    private View.OnClickListener businessCardLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The thumbnail is set to VISIBLE only after imgUrl is assigned, so this check keeps
            // the viewer from opening with no image.
            if(businessCard.getVisibility() == View.VISIBLE){
                Intent intent = new Intent(getActivity(), ScanBusinessCard.class);
                intent.putExtra("imgUrl",imgUrl);
                intent.putExtra("cu_id",cu_id);
                startActivity(intent);
            }
        }
    };
    private RelativeLayout callLayout;
    /**
     * Built lazily on the first tap of the call row and reused afterwards.
     */
    private Dialog tipDialog = null;

    @Override
    public void initToolbar() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a CustomerDetail, otherwise this cast throws
        // ClassCastException.
        cu_id = ((CustomerDetail)getActivity()).getCu_id();
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_customer_data, container, false);
        tvTelephone = (TextView)v.findViewById(R.id.tv_telephone);
        tvCustomerSource = (TextView)v.findViewById(R.id.tv_customer__source);
        tvCompanyName = (TextView)v.findViewById(R.id.tv_company_name);
        tvCompanyIndustry = (TextView)v.findViewById(R.id.tv_company_industry);
        tvCompanyScale = (TextView)v.findViewById(R.id.tv_company_scale);
        tvCompanyCity = (TextView)v.findViewById(R.id.tv_company_city);
        tvCompanyAddress = (TextView)v.findViewById(R.id.tv_company_address);
        tvCompanyInstroduction = (TextView)v.findViewById(R.id.tv_company_instroduction);
        tvEmail = (TextView)v.findViewById(R.id.tv_email);
        tvQq = (TextView)v.findViewById(R.id.tv_qq);
        tvRemark = (TextView)v.findViewById(R.id.tv_remarks);
        callLayout = (RelativeLayout) v.findViewById(R.id.callLayout);
        // The tip dialog is built later from tvTelephone and does not read this view tree.
        initView(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than once in onCreateView reloads the record each time the fragment
        // returns to the foreground, so edits made elsewhere show up.
        initData();
    }

    @Override
    public void initViews() {
    }

    private void initData() {
        if(cu_id != null){
            OkHttpUtils.post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerDetail")
                    .addParams("cu_id", cu_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // The callback can arrive after the fragment is detached; getContext()
                            // is null then, so the toast is skipped.
                            if(getContext() != null){
                                Toast.makeText(getContext(),"连接服务器失败",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if(getContext() != null){
                                JSONObject customer;
                                try{
                                    // A body without a "list" object makes customer null, so the
                                    // next line throws and the catch ends the update, leaving the
                                    // views unchanged.
                                    JSONObject json = JSON.parseObject(response);
                                    customer = json.getJSONObject("list");
                                    customerEntity = JSON.parseObject(customer.toJSONString(), CustomerEntity.class);
                                }catch (Exception e){
                                    return;
                                }

                                String telePhone = customerEntity.getMobile();

                                // Groups the digits in fours from the right. For example,
                                // 13812345678 formats as "138,1234,5678", which becomes "138 1234
                                // 5678" once the commas are swapped for spaces.
                                DecimalFormat df=new DecimalFormat("###,####,####");
                                try{
                                    // A null or non-numeric mobile makes parseLong throw
                                    // NumberFormatException, so the raw value is shown instead.
                                    long number = Long.parseLong(telePhone);
                                    //与号码位数相同，首位的0（区号）不丢
                                    df.setMinimumIntegerDigits(telePhone.length());
                                    tvTelephone.setText(df.format(number).replaceAll(","," "));
                                }catch (NumberFormatException e){
                                    // not a plain number, show it unformatted
                                    tvTelephone.setText(telePhone);
                                }
                                tvCustomerSource.setText(customerEntity.getSource());
                                tvCompanyName.setText(customerEntity.getCompany_name());
                                tvCompanyIndustry.setText(customerEntity.getCompany_industry());
                                tvCompanyScale.setText(customerEntity.getCompany_scale());
                                tvCompanyCity.setText(customerEntity.getCompany_city());
                                tvCompanyAddress.setText(customerEntity.getCompany_adress());
                                tvCompanyInstroduction.setText(customerEntity.getCompany_introduction());
                                tvEmail.setText(customerEntity.getEmail());
                                tvQq.setText(customerEntity.getQq());
                                tvRemark.setText(customerEntity.getRemarks());

                                // The stored value is a relative path, so the card URL is built by
                                // adding it to the server's base path.
                                if(StringUtils.isValide(customerEntity.getVisiting())){
                                    imgUrl = "http://203.0.113.10/crm2/"+customerEntity.getVisiting();
                                    ImgLoader.Display(businessCard,imgUrl);
                                    businessCard.setVisibility(View.VISIBLE);
                                }else{
                                    businessCard.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
        }
    }

    @Override
    public void refresh() {

    }


    /**
     * Takes no arguments; the customer id comes from the host activity instead.
     */
    public static CustomerDataFragment getInstance(){
        CustomerDataFragment fragment = new CustomerDataFragment();
        return fragment;
    }

    private void initView(View v) {
        businessCard = (ImageView)v.findViewById(R.id.businessCard_fragment);
        businessCard.setOnClickListener(businessCardLisener);
        callLayout.setOnClickListener((view) -> {
            showTipDialog();
        });
    }

    private void showTipDialog(){
        if (tipDialog != null) {
            //重新加载后号码可能已变，对话框显示的是将要拨的号码
            ((TextView) tipDialog.findViewById(R.id.tipContent)).setText(tvTelephone.getText().toString());
            tipDialog.show();
        } else{
            createTipDialog();
            tipDialog.show();
        }
    }

    private void createTipDialog(){

        // Guards against building a second dialog. Later calls only refresh its text in
        // showTipDialog.
        if(tipDialog == null){
            String numberPhone = tvTelephone.getText().toString();
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View tView = getActivity().getLayoutInflater().inflate(R.layout.calltiplayout, null);
            TextView tip = (TextView) tView.findViewById(R.id.tipContent);
            tip.setText(numberPhone);
            // The layout's delete button is reused as the dial button by relabelling it.
            Button deleteBtn = (Button) tView.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("拨号");
            Button cancelBtn = (Button) tView.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setOnClickListener((v) -> {
                tipDialog.dismiss();
            });
            deleteBtn.setOnClickListener((v) -> {

                tipDialog.dismiss();
                // The number is read when the button is tapped, so it includes the spaces added by
                // the formatting in initData.
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                        tvTelephone.getText().toString()));
                // Without the CALL_PHONE permission the dialog simply closes: no record is stored
                // and no call is made.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }else{
                    //标记没有上传的拨号记录
                    SynchronousCallRecordsEntity syCallRecordsEntity = new SynchronousCallRecordsEntity();
                    // The logged mobile is the formatted text, spaces included, as shown on
                    // screen.
                    syCallRecordsEntity.setMobile(tvTelephone.getText().toString());
                    // The time is stored as Unix seconds in string form.
                    syCallRecordsEntity.setTime(System.currentTimeMillis() / 1000 + "");
                    // Status 2 marks this record as not yet uploaded, matching the comment above.
                    syCallRecordsEntity.setStatus(2);
                    DBManager.getInstance(getContext()).insertCallRecords(syCallRecordsEntity);
                    // The broadcast that triggers an upload goes out only on Wi-Fi. On other
                    // networks the record waits in the database.
                    if (NetUtil.getNetworkState(getContext()) == NetUtil.NETWORK_WIFI) {
                        Intent intent = new Intent();
                        intent.setAction("crmOneRecordAdd");
                        try{
                            getContext().sendBroadcast(intent);
                        }catch(Exception e){e.printStackTrace();}
                    }
                    // The record is saved before the dialer starts, so the call is logged even if
                    // the call activity fails.
                    startActivity(intentCall);
                }
            });
            tipDialog.setContentView(tView);
            // The dialog can only be closed with its cancel or dial buttons, not by tapping
            // outside it.
            tipDialog.setCanceledOnTouchOutside(false);
        }
    }
}
