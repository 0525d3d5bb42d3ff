/*
 * Shows the signed-in user's important customers in a pull-to-refresh list and opens a customer's
 * detail screen on tap. onCreate reads the user id from the "USER" preferences and then calls
 * initToolbar, which calls initViews, so the adapter and views exist before onResume runs.
 * onResume either fills the list from the local database or asks the server through refresh. A
 * server reply replaces both the cached rows with status 1 and the list on screen. The list field
 * is shared with the adapter, so every update changes it in place and then notifies the adapter.
 */
package com.peltatix.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.ImportantCustomerListAdapter;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.widgets.SlideListView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ImportantCustomer extends BaseActivity {
    private SlideListView list;
    private ImportantCustomerListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter by reference; it is cleared and refilled, never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private List<CustomerEntity> data = new ArrayList<>();
    private RelativeLayout noContentLayout;
    /**
     * Read once in onCreate and may be null, in which case getImportantCustomer shows a re-login
     * toast instead of sending a request.
     */
    private String uuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_customer);
        SharedPreferences sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        uuid = sp.getString("uuid", null);
        initToolbar();
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.myRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture goes through refresh, the same server request that onResume uses.
                refresh();
            }
        });
        noContentLayout = (RelativeLayout)findViewById(R.id.noContent);

        list = (SlideListView) findViewById(R.id.list_important_customer);
        adapter = new ImportantCustomerListAdapter(this,data);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ImportantCustomer.this,CustomerDetail.class);
                // The detail screen receives only the customer id, under the key "cu_id".
                intent.putExtra("cu_id",data.get(position).getCu_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("重要客户");
        mToolbarHelper.setShowBackPress(true);
        // Views are built here rather than in onCreate, so initToolbar must run before anything
        // touches list, adapter or noContentLayout.
        initViews();
    }

    @Override
    public void refresh() {
       getImportantCustomer(uuid);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The application-wide flag picks the source. When it is set and the database holds rows
        // with status 1 for this user, those rows are shown and the flag is cleared, so the next
        // resume goes to the server. When the flag is set but no rows exist, or the flag is
        // already cleared, the server is asked.
        if(CrmApplication.importantCustomerListLoadedFromDataBase) {
            // The second argument 1 selects important customers, matching the import status 1 that
            // getImportantCustomer writes for each row.
            List<CustomerEntity> listFromDataBase = DBManager.getInstance(getContext()).getAllCustomers(CrmApplication.getUuid(),1);
            if(listFromDataBase != null && listFromDataBase.size() > 0) {
                CrmApplication.importantCustomerListLoadedFromDataBase = false;
                data.removeAll(data);
                if(listFromDataBase.size() > 0) {
                    noContentLayout.setVisibility(View.GONE);
                }else
                {
                    noContentLayout.setVisibility(View.VISIBLE);
                }
                data.addAll(listFromDataBase);
                adapter.notifyDataSetChanged();
            }else
            {
                refresh();
            }
        }else
        {
            refresh();
        }

    }

    private void getImportantCustomer(String uuid) {
        // Collects parsed rows so that data can be swapped in one step after the loop.
        final List<CustomerEntity> importantList = new ArrayList<>();
        if (!StringUtils.isValide(uuid)) {
            // Without a usable id no request is made and the list keeps its current contents.
            ToastUtil.showToast(mContext, "获取用户信息失败，请重新登陆");
        } else {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/ImportantCustomer")
                    .addParams("uuid", uuid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // Shows the empty-state view and stops the spinner; data and the
                            // database are left unchanged.
                            noContentLayout.setVisibility(View.VISIBLE);
                            if(swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            JSONObject object = JSON.parseObject(response);
                            JSONArray list = object.getJSONArray("list");
                            // The cached rows with status 1 for this user are removed before the
                            // reply is checked. Each parsed row is inserted again below, so the
                            // cache ends up holding this reply's list, and a reply without "list"
                            // leaves it empty.
                            DBManager.getInstance(getContext()).deleteAllCustomer(CrmApplication.getUuid(),1);
                            // Returns before any view is updated when getContext yields null.
                            if(getContext() == null) {
                                return;
                            }
                            if (list == null) {
                                // A reply without a "list" array shows a failure tip, and the list
                                // on screen keeps its old rows.
                                TipUtil.showToast(mContext, "获取重要客户失败", mToolbarHelper.getContentView());
                            } else {
                                if(list.size() > 0) {
                                    noContentLayout.setVisibility(View.GONE);
                                }else {
                                    noContentLayout.setVisibility(View.VISIBLE);
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    CustomerEntity entity = new CustomerEntity();
                                    entity.setCu_id(list.getJSONObject(i).getString("cu_id"));

                                    entity.setName(list.getJSONObject(i).getString("name"));
                                    entity.setTag(list.getJSONObject(i).getString("tag"));
                                    // A keyword that StringUtils.isValide rejects is stored as
                                    // "无", so every entity has a keyword to show.
                                    if(StringUtils.isValide(list.getJSONObject(i).getString("key_word"))) {
                                        entity.setTag_keyword(list.getJSONObject(i).getString("key_word"));
                                    }else
                                    {
                                        entity.setTag_keyword("无");
                                    }

                                    entity.setIs_remind(list.getJSONObject(i).getString("is_remind"));
                                    entity.setFollow_time(list.getJSONObject(i).getString("follow_time"));
                                    entity.setRecord_content(list.getJSONObject(i).getString("content"));
                                    entity.setMobile(list.getJSONObject(i).getString("mobile"));

                                    entity.setVoiceLength(list.getJSONObject(i).getString("voice_length"));
                                    // Marks the row as important and ties it to the application's
                                    // uuid, so the getAllCustomers call with status 1 in onResume
                                    // finds it after it is inserted below.
                                    entity.setImport_status(1);
                                    entity.setUuid(CrmApplication.getUuid());

                                    importantList.add(entity);
                                    DBManager.getInstance(getContext()).insertCustomerEntity(entity);
                                }

                                // Clears the flag only when the reply had rows, so after an empty
                                // reply the next onResume tries the database again.
                                if(CrmApplication.importantCustomerListLoadedFromDataBase && importantList.size() > 0) {
                                    CrmApplication.importantCustomerListLoadedFromDataBase = false;
                                }

                                // Replaces the shown rows in place, because the adapter holds this
                                // same list object.
                                data.removeAll(data);
                                data.addAll(importantList);

                                adapter.notifyDataSetChanged();
                            }

                            // Stops the pull-to-refresh spinner in both the success case and the
                            // missing-list case.
                            if(swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }


                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
