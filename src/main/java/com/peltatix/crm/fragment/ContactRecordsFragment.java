/*
 * Shows the user's contact records as a paged list loaded from a POST endpoint, and stores each
 * received record in a local database. onActivityCreated calls initToolbar, which builds the views
 * through initViews. onResume and a swipe-down both request page 1, and scrolling to the bottom
 * requests the next page while page is below pageCount. The network callbacks replace or extend
 * dataList, which the adapter shares, and then switch between the list and an empty-state layout.
 * The scroll listener and the callbacks share isLoading and page, so that scrolling issues no
 * second page request while one is still pending.
 */
package com.peltatix.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.adapter.ContactAdapter;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CurrentContactEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.nispok.snackbar.Snackbar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ContactRecordsFragment extends BaseFragment{
    private List<CurrentContactEntity> dataList;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContactAdapter adapter;
    private LinearLayout noContentLayout;

    /**
     * Read from preferences in onCreateView; the requests in this class take their uuid from
     * CrmApplication.getUuid() instead.
     */
    private String uuid = null;
    /**
     * Highest page requested so far; it goes back to 1 when a page-1 response with items arrives.
     */
    private int page = 1;
    /**
     * Total pages, taken only from a page-1 response; starting at 1 keeps page < pageCount false,
     * so no paging happens before that response.
     */
    private int pageCount = 1;
    // 翻页请求发出后为true，直到它的回复（成功或失败）到达
    private boolean isLoading = false;
    private CurrentContactEntity contactEntity;

    private Snackbar loadingSnackBar;

    public ContactRecordsFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so the adapter and views exist before this request's
        // callback touches them.
        getList(CrmApplication.getUuid(), 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_records, container, false);
        uuid = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid", null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void refresh() {
        // Redraws from the current dataList without fetching anything.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        noContentLayout = $(R.id.noContentLayout);
        // Built once with an indefinite duration, so it stays on screen until a request callback
        // dismisses it.
        loadingSnackBar = Snackbar.with(getActivity())
                .text("正在加载更多...")
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .color(0xff434142)
                .actionColor(Color.parseColor("#ffffff"));
        swipeRefreshLayout = $(R.id.lianxi_fragment_swipe);

        // This same list instance is given to the adapter, which is why the code below changes it
        // in place and then calls notifyDataSetChanged rather than assigning a new list.
        dataList = new ArrayList<>();
        listView = $(R.id.listContact);
        adapter = new ContactAdapter(getContext(), dataList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(CrmApplication.getUuid(), 1);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose cu_id passes StringUtils.isValide open the detail screen;
                // tapping other rows does nothing.
                if(StringUtils.isValide(dataList.get(position).getCu_id())){
                    Intent intent=new Intent(getActivity(),CustomerDetail.class);
                    intent.putExtra("cu_id",dataList.get(position).getCu_id());
                    startActivity(intent);
                }

            }
        });

    }

    // 滚动到列表底部且还有下一页、没有翻页请求在等回复时加载下一页
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with pageCount 3, page 1 and 10 items, firstVisibleItem 5 plus
            // visibleItemCount 5 reaches 10, so page becomes 2 and page 2 is requested. isLoading
            // is set before the request because onScroll keeps firing, and totalItemCount > 0
            // keeps an empty list from triggering a load.
            if (page < pageCount && !isLoading) {
                if ((visibleItemCount + firstVisibleItem >= totalItemCount) && (totalItemCount > 0)) {
                    if (!loadingSnackBar.isShowing()) {
                        loadingSnackBar.show(getActivity());
                    }
                    isLoading = true;
                    page++;
                    getList(CrmApplication.getUuid(), page);

                }
            }
        }
    };

    /**
     * Fills the list from records cached for this uuid; if there are none, it falls back to
     * requesting page 1.
     */
    private void getDataFromDataBase(String uuid) {
        List<CurrentContactEntity> list = DBManager.getInstance(getContext()).queryCurrentContactEntityAll(uuid);
        if (list != null && list.size() > 0) {
            // removeAll with the list itself clears it while keeping the instance the adapter
            // holds.
            dataList.removeAll(dataList);
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            getList(uuid, 1);
        }
    }

    @Override
    public void initToolbar() {
        initViews();
    }
    public static ContactRecordsFragment getInstance() {
        ContactRecordsFragment fragment = new ContactRecordsFragment();
        return fragment;
    }

    /**
     * Sends uuid and a one-based page number. A page-1 response replaces the list and resets
     * paging, and any other page appends to it.
     */
    private void getList(String uuid, final int pageIndex) {
        OkHttpUtils.post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/ContactsLists")
                .addParams("uuid", uuid)
                .addParams("page", pageIndex + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Cleared first, so the scroll listener can trigger again once this
                        // failure has been handled.
                        isLoading = false;
                        try {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (loadingSnackBar.isShowing()) {
                                loadingSnackBar.dismiss();
                            }
                            // Rows already loaded stay visible after a failure; the empty-state
                            // layout appears only when the adapter has no items.
                            if (adapter.getCount() > 0) {
                                noContentLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                noContentLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            // A detached fragment has no context, so no toast is shown in that
                            // case.
                            if (getContext() != null) {
                                ToastUtil.showToast(getContext(), "连接服务器失败");
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        isLoading = false;
                        try{
                            // Stops before parsing or touching views when the fragment is no
                            // longer attached.
                            if (getContext() == null) {
                                return;
                            }
                            JSONObject object = JSON.parseObject(response);
                            JSONArray objects = object.getJSONArray("list");
                            // A missing or empty "list" leaves dataList and the paging values
                            // unchanged.
                            if (objects != null && objects.size() != 0) {
                                if (pageIndex == 1) {
                                    page = 1;
                                    pageCount = object.getIntValue("pages");
                                    dataList.removeAll(dataList);
                                }
                                for (int i = 0; i < objects.size(); i++) {
                                    JSONObject jsonObject = objects.getJSONObject(i);
                                    contactEntity = JSON.parseObject(jsonObject.toJSONString(), CurrentContactEntity.class);
                                    // Each record is stamped with the current uuid before it is
                                    // stored, which lets getDataFromDataBase query the cache per
                                    // user.
                                    contactEntity.setUuid(CrmApplication.getUuid());
                                    dataList.add(contactEntity);
                                    DBManager.getInstance(getContext()).insertCurrentContactEntity(contactEntity);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            // On any parse or database error this shows a toast, stops both
                            // indicators and returns without switching the empty-state layout.
                            ToastUtil.showToast(mContext,"服务器错误");
                            if (loadingSnackBar.isShowing()) {
                                loadingSnackBar.dismiss();
                            }
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            return;
                        }

                        if (loadingSnackBar.isShowing()) {
                            loadingSnackBar.dismiss();
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Runs only after a successful parse and shows the empty-state layout only
                        // when no rows exist.
                        if (adapter.getCount() > 0) {
                            noContentLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            noContentLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
