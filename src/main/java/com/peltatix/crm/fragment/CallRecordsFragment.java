/*
 * Shows the device call log as a list, fills in each number's location from a local database or,
 * failing that, from a Baidu phone lookup service, and attaches customer data fetched from the CRM
 * server. Setup runs from onActivityCreated through initToolbar to initViews, which builds the
 * adapter over dataList and calls refresh; refresh either asks for permissions or goes straight to
 * loadCallRecords. Rows are read on an IO thread, turned into CallRecord items and appended on the
 * main thread, while positions lacking a city are collected in noCityListIndex. After the query,
 * the handler and request walk those positions one lookup at a time through the shared index
 * counter. Tapping a row opens a dialog that logs and places a call.
 */
package com.peltatix.crm.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.CallRecordsAdapter;
import com.peltatix.crm.bean.CallRecord;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CustomerForRecordEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.NetUtil;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallRecordsFragment extends BaseRecyclerViewFragment {
    /**
     * The same code is used for the four-permission request in refresh and is matched in
     * onRequestPermissionsResult.
     */
    final int getReadCallLogsPermission = 0x0F01;//读取通话记录权限的请求码
    /**
     * Backs the adapter; items are appended in cursor order, so a cursor position equals the
     * item's index here.
     */
    List<CallRecord> dataList;
    private FrameLayout container;
    CallRecordsAdapter adapter;
    private String number;

    private LinearLayout noContentLayout;
    private List<CallRecord> noCityList = new ArrayList<>();
    /**
     * Lets onResume skip its work on the first resume, when initViews has just loaded everything.
     */
    private boolean isFirst = true;
    /**
     * Cursor positions, and so dataList indices, of records whose number had no city in the local
     * database.
     */
    private List<Integer> noCityListIndex = new ArrayList<>();

    private int count = 0;
    /**
     * Position in noCityListIndex of the next lookup; only request's onComplete advances it.
     */
    private int index = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_records, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes do not re-read the call log; they only re-show or hide the list by item
        // count and refresh customer info.
        if (!isFirst) {
            loadSuccess();

            if (adapter.getItemCount() > 0) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }

            getAllCustomeeerInfo(CrmApplication.getUuid());
        }

        if (isFirst) {
            isFirst = false;
        }

    }

    @Override
    public void initViews() {
        super.initViews();

        container = $(R.id.listContainer);
        container.setVisibility(View.GONE);
        noContentLayout = $(R.id.noContentLayout);
        // Empties noCityList in place.
        noCityList.removeAll(noCityList);


        // Pull-to-refresh reloads only the customer list, not the call log.
        mSwipeRefresh.setOnRefreshListener(() -> {
            loadSuccess();
            getAllCustomeeerInfo(CrmApplication.getUuid());//更新客户列表
        });
        dataList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(mContext);
        adapter = new CallRecordsAdapter(getContext(), dataList);
        adapter.setOnItemClickListener((view, position) -> {
            String number = dataList.get(position).getNumber();
            createTipDialog(number);
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    public void reload() {

    }

    @Override
    public void refresh() {
        // If READ_CALL_LOG is missing and a rationale should be shown, nothing is requested and
        // the list stays empty.
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_CALL_LOG)) {
                //申请READ_CALL_LOG权限
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}, getReadCallLogsPermission);
            }
        } else {//获得了权限
            // Reached directly when permission is already held; otherwise loading waits for
            // onRequestPermissionsResult.
            loadCallRecords();
        }
    }


    private void loadCallRecords() {
        // The emitter runs on an IO thread and pushes the same cursor once per row, so map, which
        // runs synchronously inside onNext, must read the row before moveToNext advances it.
        Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                ContentResolver contentResolver = mContext.getContentResolver();
                Cursor callRecordsCursor = null;
                try {
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_CALL_LOG)
                            != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        // The projection order fixes the column indices read in map: 0 number, 1
                        // cached name, 2 type, 3 date; rows come newest first.
                        callRecordsCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{
//                            联系人
                                CallLog.Calls.NUMBER,
//                            名字
                                CallLog.Calls.CACHED_NAME,
//                            类型 1为呼入，2为呼出
                                CallLog.Calls.TYPE,
//                            时间对应的long值
                                CallLog.Calls.DATE,
//                            国家
                                CallLog.Calls.COUNTRY_ISO,
                        }, null, null, CallLog.Calls.DATE + " DESC");
                        while (callRecordsCursor.moveToNext()) {
                            subscriber.onNext(callRecordsCursor);

                        }
                        // By now map has run for every row, so noCityListIndex is complete when
                        // updateAllData starts the lookups.
                        subscriber.onCompleted();
                        updateAllData();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    assert callRecordsCursor != null;
                    callRecordsCursor.close();
                    // Runs whether the query succeeded or failed, so customer info is always
                    // requested after a load attempt.
                    getAllCustomeeerInfo(CrmApplication.getUuid());
                }
            }
        }).subscribeOn(Schedulers.io())
                .map(callRecordsCursor -> {
                    CallRecord item = new CallRecord();
                    item.setNumber(StringUtils.getNumber(callRecordsCursor.getString(0)));
                    // A cached name is shown in brackets, e.g. "Li" becomes "[Li]"; a name that
                    // looks like a number is dropped and the item keeps no name.
                    if (StringUtils.isValide(callRecordsCursor.getString(1))) {
                        if (!StringUtils.isNumer(callRecordsCursor.getString(1))) {//不为电话号码即为姓名
                            item.setName("[" + callRecordsCursor.getString(1) + "]");
                        }
                    }
                    item.setType(callRecordsCursor.getInt(2));
                    item.setCallDate(callRecordsCursor.getLong(3));
                    // Local database lookup; a null result queues this position for the online
                    // lookup.
                    String city = DBManager.getInstance(getContext()).queryInfo(item.getNumber());
                    if (city != null) {
                        item.setCity(city);
                    } else {
                        noCityListIndex.add(callRecordsCursor.getPosition());
                    }
                    return item;
                }).onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    loadSuccess();
                    dataList.add(item);
                    if (container.getVisibility() != View.VISIBLE) {
                        Log.e("-----", "显示列表");
                        container.setVisibility(View.VISIBLE);
                    }
                    // Inserts one row at a time so the list fills as the cursor is read.
                    adapter.notifyItemInserted(dataList.size() - 1);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }


    @Override
    public void initToolbar() {
        initViews();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case getReadCallLogsPermission: {
                // Only the first result is checked, which is READ_CALL_LOG because it leads the
                // requested array.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCallRecords();
                }
            }
        }
    }

    public CallRecordsFragment() {
    }

    public static CallRecordsFragment getInstance() {
        CallRecordsFragment fragment = new CallRecordsFragment();
        return fragment;
    }


    /**
     * Builds a confirm dialog showing the number, with the delete button relabelled as a dial
     * button.
     */
    private void createTipDialog(String telephoneNamber) {
        Dialog tipDialog = new Dialog(mContext, R.style.myDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.calltiplayout, null);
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
            // Without CALL_PHONE, the dial button only closes the dialog; nothing is logged or
            // dialed.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                SynchronousCallRecordsEntity entity = new SynchronousCallRecordsEntity();
                entity.setMobile(telephoneNamber);
                // Stores whole seconds as a string, e.g. 5000 ms becomes "5".
                entity.setTime(System.currentTimeMillis() / 1000 + "");
                entity.setStatus(2);
                DBManager.getInstance(getContext()).insertCallRecords(entity);
                // The broadcast telling other components a record was added is sent only on Wi-Fi;
                // the local insert happens on any network.
                if (NetUtil.getNetworkState(getContext()) == NetUtil.NETWORK_WIFI) {
                    Intent recordIntent = new Intent();
                    recordIntent.setAction("crmOneRecordAdd");
                    try {
                        getContext().sendBroadcast(recordIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startActivity(intentCall);
            }
        });
        tipDialog.setContentView(view);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    // 依次为缺少归属地的记录发起查询
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The second check guards against positions whose items have not yet been appended on
            // the main thread.
            if (index < noCityListIndex.size() && noCityListIndex.get(index) < dataList.size()) {
                if (msg.what == 0x12f) {
                    request(dataList.get(noCityListIndex.get(index)));
                }
            }
        }
    };

    /**
     * 更新所有不是自己数据库获取的数据
     */
    private void updateAllData() {
        // Called on the IO thread after the query; sending a message hands the first lookup to the
        // handler's thread.
        count = noCityListIndex.size();
        handler.sendEmptyMessage(0x12f);
    }

    /**
     * 请求服务器获取号码归属地
     */
    private void request(CallRecord entity) {
        Parameters parameters = new Parameters();
        parameters.put("phone", entity.getNumber());
        ApiStoreSDK.execute("http://apis.baidu.com/apistore/mobilenumber/mobilenumber",
                "GET",
                parameters,
                new ApiCallBack() {
                    @Override
                    public void onComplete() {
                        // Advancing here and posting the next message keeps lookups strictly one
                        // at a time, and the redraw shows any city just set.
                        index = index + 1;
                        handler.sendEmptyMessage(0x12f);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int arg0, String arg1, Exception arg2) {
                        Log.d("qin", "errMsg: " + ((arg2 == null) ? "" : arg2.getMessage()));
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        JSONObject object = JSON.parseObject(arg1);
                        // errNum 0 means success and gives "province city" joined by a space; any
                        // other value stores "未知".
                        int status = object.getInteger("errNum");
                        if (status == 0) {
                            JSONObject info = object.getJSONObject("retData");
                            entity.setCity(info.getString("province") + " " + info.getString("city"));
                        } else {
                            entity.setCity("未知");
                        }
                        try {
                            // Caching the result locally lets the next load find the city without
                            // another online lookup.
                            DBManager.getInstance(getContext()).insertContact(entity.getNumber(), entity.getCity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取客户列表并更新适配器中的客户信息
     */

    private void getAllCustomeeerInfo(String uuid) {
        // An invalid uuid skips the request, leaving the adapter's customer info as it was.
        if (StringUtils.isValide(uuid)) {
            OkHttpUtils.post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerLists")
                    .addParams("uuid", uuid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            Log.e("------", "网络错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // A null context means the fragment is detached, so the response
                                // is ignored.
                                if (getContext() != null) {
                                    JSONArray list = JSON.parseObject(response).getJSONArray("list");
                                    if (list != null) {
                                        List<CustomerForRecordEntity> listInfo = new ArrayList<>();
                                        for (int i = 0; i < list.size(); i++) {
                                            CustomerForRecordEntity entity = new CustomerForRecordEntity();
                                            JSONObject object = list.getJSONObject(i);
                                            // Each array element is converted to
                                            // CustomerForRecordEntity by serializing it back to
                                            // JSON text and parsing that into the class.
                                            entity = JSON.parseObject(object.toJSONString(), CustomerForRecordEntity.class);
                                            listInfo.add(entity);
                                        }

                                        // Replaces the adapter's customer data with the full list
                                        // just parsed.
                                        adapter.setCustomerInfo(listInfo);
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while parsing, such as a non-JSON body, is only
                                // logged.
                                Log.e("-----", "服务器错误");
                            }
                        }
                    });
        }
    }

    class CityTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
