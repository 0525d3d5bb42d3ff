/*
 * Loads a ranking list from a server with a POST and shows it in a ListView that supports
 * pull-to-refresh, with a separate layout for the empty state. onActivityCreated reaches initViews
 * through initToolbar. initViews binds the views, gives dataList to the adapter and makes the
 * first request; every swipe makes the same request again. On success the callback empties
 * dataList, refills it with entities parsed from the "list" array, then notifies the adapter and
 * switches between the list and the empty layout. Parse failures and a missing array go to
 * onError, which keeps the existing rows.
 */
package com.peltatix.crm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.LeaderBoardAdapter;
import com.peltatix.crm.entity.LeaderPersonEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LeaderboardFragment extends BaseFragment{
    private ListView list;
    private LeaderBoardAdapter adapter;
    /**
     * Cleared and refilled in place, never reassigned, because this reference is the one given to
     * the adapter.
     */
    private List<LeaderPersonEntity> dataList=new ArrayList<>();
    private LinearLayout noContentLayout;
    private SwipeRefreshLayout myRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_leaderboard,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initToolbar only forwards to initViews here, so the views are bound and the first load
        // starts once the activity exists.
        initToolbar();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void initViews() {
        noContentLayout=$(R.id.noContentLayout);
        myRefreshLayout=$(R.id.myRefresh);
        list=$(R.id.list);
        adapter=new LeaderBoardAdapter(getContext(),dataList);
        list.setAdapter(adapter);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe sends the same request; both callbacks stop the spinner again.
                initData();
            }
        });
        // The first load starts without the refresh spinner showing.
        initData();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    public static LeaderboardFragment getInstance(){
        return new LeaderboardFragment();
    }

    private void initData () {
        OkHttpUtils.post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/RankingList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Only stops the spinner if a swipe started it.
                        if (myRefreshLayout.isRefreshing()) {
                            myRefreshLayout.setRefreshing(false);
                        }
                        // On failure, earlier rows stay on screen; the empty layout appears only
                        // when nothing was ever loaded. List visibility is not changed on this
                        // path.
                        if (adapter.getCount()<=0){
                            noContentLayout.setVisibility(View.VISIBLE);
                        }else{
                            noContentLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jb;
                        try {
                            // A body that fails to parse is handled as a failed request, leaving the
                            // current rows untouched.
                            jb = JSON.parseObject(response);
                        } catch (Exception e) {
                            Log.d("------", "服务器错误");
                            // The Call is passed as null; onError uses neither argument.
                            onError(null, e);
                            return;
                        }

                        JSONArray jnArray ;
                        try {
                            // A "list" value that cannot be read as an array is also treated as a
                            // failure.
                            jnArray = jb.getJSONArray("list");
                        } catch (Exception e) {
                            Log.d("-----", "服务器错误");
                            onError(null, e);
                            return;
                        }
                        // A reply without the "list" array (a failure status) is a failed request too.
                        if (jnArray == null) {
                            onError(null, null);
                            return;
                        }
                        // Removing the list's own elements from itself empties it. For example,
                        // three old rows and a new array of two leave exactly two rows.
                        dataList.removeAll(dataList);
                        for (int i = 0; i < jnArray.size(); i++) {
                            JSONObject jsonObject = jnArray.getJSONObject(i);
                            // Each element is serialised back to text and mapped onto
                            // LeaderPersonEntity by its field names.
                            dataList.add(JSON.parseObject(jsonObject.toJSONString(), LeaderPersonEntity.class));
                        }

                        // The adapter is notified before getCount is checked, so the check sees
                        // the new rows.
                        adapter.notifyDataSetChanged();

                        if (myRefreshLayout.isRefreshing()) {
                            myRefreshLayout.setRefreshing(false);
                        }

                        // An empty "list" array still clears the old rows, so this branch shows
                        // the empty layout and hides the list.
                        if (adapter.getCount()<=0){
                            noContentLayout.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                            Log.e("------","没有数据");
                        }else{
                            noContentLayout.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            Log.e("------","有数据");
                        }

                    }
                });

    }
}
