/*
 * Shows the signed-in user's reminders in a swipeable, pull-to-refresh list that loads from the
 * server one page at a time, using the uuid stored in preferences. onActivityCreated calls
 * initToolbar, which creates the empty Items list and then calls initViews; initViews wires the
 * adapter and the click, scroll and refresh listeners and loads page 1. onResume and
 * pull-to-refresh also reload page 1, and scrolling to the bottom loads the next page. Items is
 * shared by the adapter, the page loader and the completion request. Each parsed list response and
 * each completed reminder sends a "redCircle" broadcast whose "data" extra is 1 when rows remain
 * and 2 when the list is empty.
 */
package com.peltatix.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.RemindDetail;
import com.peltatix.crm.entity.ReMindEntity;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.ToolbarHelper;
import com.peltatix.crm.widgets.SlideListView;
import com.peltatix.crm.widgets.SliderView;
import com.nispok.snackbar.Snackbar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RemindFragment extends BaseFragment {

    private SwipeRefreshLayout mySwipeRefreshLayout;

    private LinearLayout noContentLayout;

    private Snackbar loadingSnackBar;
    /**
     * Total page count, taken from the server's "pages" field; it starts at 1 so no next-page
     * request can happen before the first response.
     */
    private int pageCount = 1;

    /**
     * Last page requested; the scroll listener increments it before each request, and a refresh or
     * page-1 response resets it to 1.
     */
    private int page = 1;

    // 翻页请求发出后为true，直到它的回复（成功或失败）到达
    private boolean isLoading = false;

    /**
     * Created in onCreateView, which runs before onActivityCreated calls initToolbar, so the
     * helper exists by the time the title is set.
     */
    ToolbarHelper toolbarHelper;

    /**
     * Opens RemindDetail for the tapped row, passing that reminder's fo_id and "RemindFragment" as
     * the source page; position is used directly as an index into Items.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), RemindDetail.class);
            intent.putExtra("fo_id", Items.get(position).getFo_id());
            intent.putExtra("resourcePage", "RemindFragment");
            startActivity(intent);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Requests the next page only when more pages exist, no page request is in flight and
            // the last row is visible; totalItemCount > 0 keeps an empty list from triggering a
            // load. Example: with page 1, pageCount 3 and 10 rows, firstVisibleItem 4 plus 6
            // visible rows gives 10 ≥ 10, so page becomes 2 and initData(2) runs.
            if (page < pageCount && !isLoading && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                if (!loadingSnackBar.isShowing()) {
                    loadingSnackBar.show(getActivity());
                }
                // The flag is set before the request so the repeated onScroll calls of the same
                // fling don't request the same page again.
                isLoading = true;
                page++;
                initData(page);
            }
        }
    };

    @Override
    public void refresh() {
        // Skips the reload while the spinner is already showing, so a pull and a programmatic
        // refresh don't both send page-1 requests; onResponse also treats the spinning state as a
        // signal to replace the list.
        if (!mySwipeRefreshLayout.isRefreshing()) {
            mySwipeRefreshLayout.setRefreshing(true);
            initData(1);
        }
    }

    /**
     * Wraps each inflated row in a SliderView, so the row can be swiped sideways to expose its
     * delete holder.
     */
    class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return Items == null ? 0 : Items.size();
        }

        @Override
        public Object getItem(int position) {
            return Items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 获得slideView实例
            SliderView slideView = (SliderView) convertView;
            // A recycled SliderView carries its ViewHolder in its tag, so views are looked up only
            // when a row is first built.
            ViewHolder holder;
            if (slideView == null) {
                // 获得滑动菜单项视图（content view）
                View itemView = mInflater.inflate(R.layout.remind_list_item, null);
                // 构造slideView
                slideView = new SliderView(getContext());
                slideView.setContentView(itemView);
                // ViewHolder保存关联的数据
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            final ReMindEntity item = Items.get(position);
            // Collapses a recycled row that was left swiped open, so the reused view doesn't show
            // its holder for a different item.
            slideView.shrink();
            holder.tag.setText(item.getKey_word());
            String followTime = item.getRemind_time();
            // A valid remind_time must parse as a long timestamp; an invalid value is shown as
            // "无".
            if (!StringUtils.isValide(followTime))
                followTime = "无";
            else {
                followTime = StringUtils.getTimeDetail(Long.parseLong(followTime));
            }
            holder.name.setText(item.getName() + "   " + followTime);
            // The placeholder is written into the entity itself, so the substituted content stays
            // in Items.
            if (!StringUtils.isValide(item.getContent()))
                item.setContent("语音");
            holder.msg.setText(item.getContent());
            // The handler captures the position and fo_id from bind time; on success finishRemind
            // removes Items at that captured position.
            holder.deleteHolder.setOnClickListener(v -> {
                finishRemind(position, item.getFo_id());
            });
            return slideView;
        }
    }

    /**
     * Looks up both the row content and the swipe holder through the SliderView, which is why
     * setContentView must run before the holder is built.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView msg;
        public ViewGroup deleteHolder;
        public TextView tag;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon_lock_remind);
            name = (TextView) view.findViewById(R.id.name_remind);
            msg = (TextView) view.findViewById(R.id.jilu_reming);
            tag = (TextView) view.findViewById(R.id.tag_remind);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * 列表视图
     */
    private SlideListView list;

    /** 数据List */
    private List<ReMindEntity> Items;

    private SlideAdapter adapter;
    @Override
    public void initViews() {
        // Built once and shared by the scroll listener and the loader; the indefinite duration
        // keeps it visible until a response or an error dismisses it.
        loadingSnackBar = Snackbar.with(getActivity()).text("正在加载更多...").duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).color(0xff434142).actionColor(Color.parseColor("#ffffff"));
        list = $(R.id.list_remind);
        mySwipeRefreshLayout = $(R.id.myRefresh);
        noContentLayout = $(R.id.noContentLayout);
        adapter = new SlideAdapter();
        list.setAdapter(adapter);
        // 注册列表项单击侦听器
        list.setOnItemClickListener(itemClickListener);
        list.setOnScrollListener(scrollListener);
        // A pull reloads page 1; because the spinner is showing, onResponse then clears Items
        // before adding the new rows.
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            initData(1);
        });
        initData(1);
    }

    @Override
    public void initToolbar() {
        toolbarHelper.setTitleCenterOfToolbar(true);
        toolbarHelper.setShowBackPress(false);
        toolbarHelper.setTitle("提醒");
        // Items must exist before initViews, because the adapter and the first load both read it.
        Items = new ArrayList<>();
        initViews();
    }

    public static RemindFragment getInstance() {
        return new RemindFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolbarHelper = new ToolbarHelper(mContext);
        return toolbarHelper.setContentView(R.layout.fragemnet_remind);
    }

    /**
     * Posts the fo_id with type "1" to mark the reminder done; the server's "msg" is always shown
     * as a toast, whatever the status.
     */
    private void finishRemind(int position, String fo_id) {
        Log.d("------", "" + fo_id);
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/UpdateIsRemind")
                .addParams("fo_id", fo_id)
                .addParams("type", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                try {
                    ToastUtil.showToast(getContext(), "连接服务器失败");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = JSON.parseObject(response);
                    String msg = root.getString("msg");
                    ToastUtil.showToast(getContext(), "" + msg);
                    int status = root.getIntValue("status");
                    // Only status 1 changes the list; any other status leaves Items unchanged
                    // after the toast.
                    if (status == 1) {
                        Items.remove(position);
                        adapter.notifyDataSetChanged();
                        // Sends data 1 when rows remain and 2 when this removal emptied the list,
                        // matching the broadcast made after a load.
                        if (adapter.getCount() > 0) {
                            Intent intent = new Intent();//创建Intent对象
                            intent.putExtra("data", 1);
                            intent.setAction("redCircle");//设置Intent action属性
                            try {
                                getActivity().getApplicationContext().sendBroadcast(intent);//发送广播
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Intent intent = new Intent();//创建Intent对象
                            intent.putExtra("data", 2);
                            intent.setAction("redCircle");//设置Intent action属性
                            try {
                                getActivity().getApplicationContext().sendBroadcast(intent);//发送广播
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initData(final int page) {
        // Requests need the uuid saved under "uuid" in the "USER" preferences; without it only a
        // toast appears and no request is sent.
        String uuid = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid",null);
        if(uuid == null){
            ToastUtil.showToast(getContext(), "获取用户信息失败，请重新登陆");
        }else {
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/RemindList")
                    .addParams("uuid",uuid)
                    .addParams("page",""+page)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Clears the loading flag, the spinner and the snackbar so that a later scroll
                    // or pull can start a new request.
                    isLoading = false;
                    if (mySwipeRefreshLayout.isRefreshing()) {
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                    if (loadingSnackBar.isShowing()) {
                        loadingSnackBar.dismiss();
                    }

                }

                @Override
                public void onResponse(String response) {
                    isLoading = false;
                    JSONObject object;
                    try {
                        object = JSON.parseObject(response);
                        // 空的回复解析为null：和解析失败一样按请求失败处理
                        pageCount = object.getIntValue("pages");
                    } catch (Exception e) {
                        // Sends a parse failure through the same path as a network error, so the
                        // UI state is reset the same way.
                        onError(null, e);
                        return;
                    }

                    JSONArray list;
                    try {
                        // A missing "list" key gives null and skips the merge below; a "list"
                        // value that is not an array ends handling here.
                        list = object.getJSONArray("list");
                    } catch (Exception e) {
                        return;
                    }
                    if (list != null) {
                        // A refresh or any page-1 response replaces the list, and later pages are
                        // appended. Example: after pages 1 and 2 have loaded, onResume calls
                        // initData(1), so the response resets page to 1 and clears Items before
                        // page 1's rows are added.
                        if (mySwipeRefreshLayout.isRefreshing() || page == 1){
                            RemindFragment.this.page = 1;
                            if (Items.size() > 0)
                                Items.removeAll(Items);
                        }
                        ReMindEntity reMindEntity;
                        for (int count = 0; count < list.size(); count++) {
                            JSONObject jsonObject  = list.getJSONObject(count);
                            reMindEntity = JSON.parseObject(jsonObject.toJSONString(),ReMindEntity.class);
                            Items.add(reMindEntity);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (loadingSnackBar.isShowing()) {
                        loadingSnackBar.dismiss();
                    }
                    if (mySwipeRefreshLayout.isRefreshing()) {
                        mySwipeRefreshLayout.setRefreshing(false);
                    }

                    // The empty-state layout is shown only when no rows remain; the broadcast
                    // carries 1 for rows and 2 for none.
                    if (adapter.getCount() > 0) {
                        noContentLayout.setVisibility(View.GONE);
                        Intent intent = new Intent();//创建Intent对象
                        intent.putExtra("data", 1);
                        intent.setAction("redCircle");//设置Intent action属性
                        try {
                            getActivity().getApplicationContext().sendBroadcast(intent);//发送广播
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        noContentLayout.setVisibility(View.VISIBLE);
                        Intent intent = new Intent();//创建Intent对象
                        intent.putExtra("data", 2);
                        intent.setAction("redCircle");//设置Intent action属性
                        try {
                            getActivity().getApplicationContext().sendBroadcast(intent);//发送广播
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every resume, including the return from RemindDetail, reloads page 1, replacing any pages
     * appended by scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData(1);
    }
}
