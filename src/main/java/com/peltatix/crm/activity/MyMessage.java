/*
 * Lists the user's messages page by page and opens one in MyMessageDetail on tap. getMsgList posts
 * a page number. A page-1 reply replaces the list and later pages append to it. pageIndex,
 * pageCount and isLoading are shared between the reply callback and the scroll listener, which
 * asks for the next page when the last row comes into view. Every resume and every pull-to-refresh
 * starts again from page 1.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.MyMessageAdapter;
import com.peltatix.crm.entity.MessageEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyMessage extends BaseActivity {
    private ListView msgList;
    private MyMessageAdapter adapter;
    private SwipeRefreshLayout myRefreshLayout;
    private List<MessageEntity> dataList = new ArrayList<>();

    /**
     * Next page to request. A page-1 reply sets it back to 1 and each parsed reply advances it by
     * one, so after page 1 loads it holds 2.
     */
    private int pageIndex = 1;
    /**
     * Total pages from the server's "pages" field; while it is 0, before the first reply, the
     * scroll listener loads nothing.
     */
    private int pageCount = 0;
    /**
     * Set before a scroll-triggered request and cleared by every reply or error.
     */
    private boolean isLoading = false;// 翻页请求发出后为true，直到它的回复到达


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initToolbar();
    }

    @Override
    public void initViews() {
        myRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        msgList = (ListView)findViewById(R.id.msg_list);
        adapter = new MyMessageAdapter(this,dataList);
        msgList.setAdapter(adapter);
        msgList.setOnItemClickListener(itemClickListener);
        // Both listeners are field initialisers, so they already exist when initViews attaches
        // them.
        msgList.setOnScrollListener(scrollListener);

        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1, which clears the list once the reply arrives.
                getMsgList(1);
            }
        });
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("我的消息");
        initViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading page 1 on each resume drops the pages loaded before and resets paging.
        getMsgList(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getMsgList(final int page) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/InfoList")
                .addParams("uuid", CrmApplication.getUuid())
                .addParams("page", page + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Cleared on every outcome so the scroll listener can request again; the
                        // list is left unchanged.
                        isLoading = false;
                        if (getContext() != null) {
                            ToastUtil.showToast(getContext(), "网络错误");
                            if (myRefreshLayout.isRefreshing()) {
                                myRefreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        isLoading = false;
                        if (getContext() != null) {
                            JSONObject root = null;
                            try {
                                root = JSON.parseObject(response);
                            } catch (Exception e) {
                                Log.d("-----", "服务器错误");
                                return;
                            }

                            // Read before the list is checked, so a reply with "pages" but no
                            // usable "list" still updates the limit. A missing "pages" reads as 0,
                            // which stops further scroll loading.
                            pageCount = root.getIntValue("pages");

                            JSONArray jsonArray;
                            try {
                                jsonArray = root.getJSONArray("list");
                            } catch (Exception e) {
                                Log.d("-----", "服务器数据结构错误");
                                return;
                            }
                            if (jsonArray == null) {
                                Log.d("-----", "服务器数据结构错误");
                                return;
                            }

                            // Clearing happens only after a page-1 reply has parsed, so a failed
                            // refresh keeps the old rows visible.
                            if (page == 1) {
                                pageIndex = 1;
                                dataList.removeAll(dataList);
                            }

                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each element is turned back into a JSON string and bound to
                                // MessageEntity by fastjson.
                                MessageEntity msg = JSON.parseObject(jsonObject.toJSONString(), MessageEntity.class);
                                dataList.add(msg);
                            }
                            adapter.notifyDataSetChanged();

                            // Advanced after every parsed reply, even one with an empty list. For
                            // example, with pages = 3, page 1 leaves pageIndex at 2, scrolling
                            // loads page 2 and then page 3, and pageIndex 4 exceeds 3, so loading
                            // stops.
                            pageIndex++;

                            if (myRefreshLayout.isRefreshing()) {
                                myRefreshLayout.setRefreshing(false);
                            }
                        }

                    }
                });
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With an empty list onScroll reports 0 + 0 >= 0, which counts as the bottom; a
            // pageCount of 0 keeps that case from sending a request.
            if ((pageIndex) <= pageCount && !isLoading) {
                // True when the last visible row is the last row; for example first 10, visible 10
                // and total 20 give 20 >= 20, so the next page loads.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;// 是否加载更多
                if (loadMore) {
                    // Set before the request so that later scroll events ignore the bottom until
                    // the reply or error clears it.
                    isLoading = true;
                    getMsgList(pageIndex);
                    Log.d("------","visibleItemCount: "+visibleItemCount+"  firstVisibleItem: " +firstVisibleItem+"  totalItemCount: "+totalItemCount);
                }
            }
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyMessage.this, MyMessageDetail.class);
            intent.putExtra("sourcePage", "MyMessage");
            // MyMessageDetail reads this extra with getStringExtra under "id"; "sourcePage" names
            // this screen.
            intent.putExtra("id", dataList.get(position).getId());
            startActivity(intent);
        }
    };

}
