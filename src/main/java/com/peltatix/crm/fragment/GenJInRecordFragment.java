/*
 * Shows the follow-up records of one customer, whose cu_id is read from the hosting CustomerDetail
 * activity. Each onResume posts that id, parses list.follow_up into FollowUpEntity objects with
 * fastjson, and fillData turns them into FragmentRecordDataEntity rows (item type 0 for text
 * records, 1 for voice-only ones) before a new CeShiAdapter is set. As the adapter's
 * ClickListener, the fragment changes the voice-length icon of a visible row. Clicking a row opens
 * RemindDetail with that record's fo_id.
 */
package com.peltatix.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.RemindDetail;
import com.peltatix.crm.adapter.CeShiAdapter;
import com.peltatix.crm.bean.FragmentRecordDataEntity;
import com.peltatix.crm.entity.FollowUpEntity;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.utils.ToolbarHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GenJInRecordFragment extends BaseFragment implements CeShiAdapter.ClickListener
{
    private ListView listView;
    private RelativeLayout noContentLayout;

    /**
     * Rows shown by the list; a new list is made on every addData call and filled by fillData when
     * the response arrives.
     */
    private List<FragmentRecordDataEntity> data;
    /**
     * Parsed server records for the current request, recreated along with data.
     */
    private List<FollowUpEntity> followUpEntities;
    private CeShiAdapter adapter;
    ToolbarHelper toolbarHelper;
    private String cu_id;

    @Override
    public void refresh()
    {

    }

    @Override
    public void initViews()
    {

    }

    @Override
    public void initToolbar()
    {

    }

    public static GenJInRecordFragment getInstance()
    {
        return new GenJInRecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host activity must be a CustomerDetail, otherwise this cast throws.
        cu_id = ((CustomerDetail) getActivity()).getCu_id();
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_record_data, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {
            addData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view)
    {
        listView = (ListView) view.findViewById(R.id.list_fragment_record);
        listView.setOnItemClickListener(itemClickLisener);
        noContentLayout = (RelativeLayout) view.findViewById(R.id.noContent);

        // On first creation data is still null here, because addData only runs from onResume; the
        // adapter is replaced once a response arrives.
        adapter = new CeShiAdapter(getContext(), this, data);
        listView.setAdapter(adapter);
    }

    private void addData() throws IOException
    {
        // Without a valid customer id no request is made and the list is left as it is.
        if (StringUtils.isValide(cu_id)) {
            data = new ArrayList<>();
            followUpEntities = new ArrayList<>();
            OkHttpUtils.post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerRecord")
                    .addParams("cu_id", cu_id)
                    .build()
                    .execute(new StringCallback()
                    {
                        // Errors are ignored, leaving the list as it was.
                        @Override
                        public void onError(Call call, Exception e)
                        {

                        }

                        @Override
                        public void onResponse(String response)
                        {
                            if (getContext() == null) {
                                return;
                            }
                            JSONObject jsonObject = JSON.parseObject(response);
                            JSONObject listObject = jsonObject.getJSONObject("list");
                            // Returns before any view changes, so the rows already shown stay in
                            // place.
                            if (listObject == null) {
                                // 回复里没有list（例如客户已不存在）
                                return;
                            }

                            // A response without follow_up changes nothing on screen.
                            JSONArray array = listObject.getJSONArray("follow_up");
                            if (array != null) {
                                if (data != null) {
                                    data.removeAll(data);
                                    for (int i = 0; i < array.size(); i++) {
                                        FollowUpEntity followUpEntity = new FollowUpEntity();
                                        // fastjson maps each JSON object's fields onto a
                                        // FollowUpEntity.
                                        followUpEntity = JSON.parseObject(array.getJSONObject(i).toJSONString(), FollowUpEntity.class);
                                        followUpEntities.add(followUpEntity);
                                    }
                                    // fillData appends into the data field; its return value is
                                    // the same list.
                                    fillData(followUpEntities);
                                    if (data.size() > 0) {
                                        noContentLayout.setVisibility(View.GONE);
                                    } else {
                                        noContentLayout.setVisibility(View.VISIBLE);
                                    }
                                    // A new adapter is set because data is a different list object
                                    // from the one given to the adapter in initView.
                                    adapter = new CeShiAdapter(getContext(), GenJInRecordFragment.this, data);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Each record becomes one row. Non-empty content gives type 0 with text, and empty content
     * with a voice length other than "0" gives type 1. Otherwise only the follow-up id is set.
     * Example: content "" and voice_length "15" gives a type 1 row. The record week comes from
     * getFollowUPWeek and the remind week from getRecordWeek. is_remind must be numeric, or
     * Integer.parseInt throws NumberFormatException.
     */
    private List<FragmentRecordDataEntity> fillData(List<FollowUpEntity> followUpEntities)
    {
        for (int j = 0; j < followUpEntities.size(); j++) {
            FragmentRecordDataEntity fragmentRecordDataEntity = new FragmentRecordDataEntity();
            FollowUpEntity followUpEntity = followUpEntities.get(j);
            String recordTime = followUpEntity.getFollow_time();
            String remindTime = followUpEntity.getRemind_time();
            if (StringUtils.isValide(followUpEntity.getContent())) {
                fragmentRecordDataEntity.setItemType(0);
                if (StringUtils.isValide(recordTime)) {
                    fragmentRecordDataEntity.setRecordDate(TimeUtil.getRecordDate(recordTime));
                    fragmentRecordDataEntity.setRecordWeek(TimeUtil.getFollowUPWeek(recordTime));
                    fragmentRecordDataEntity.setRecordTime(TimeUtil.getRecordTime(recordTime));
                }
                fragmentRecordDataEntity.setRecordContent(followUpEntity.getContent());
                fragmentRecordDataEntity.setRecordVoiceLength(followUpEntity.getVoice_length());
                fragmentRecordDataEntity.setRecordVoice(followUpEntity.getVoice());
                fragmentRecordDataEntity.setReminded(Integer.parseInt(followUpEntity.getIs_remind()));
                if (StringUtils.isValide(remindTime)) {
                    fragmentRecordDataEntity.setRemindDate(TimeUtil.getRecordDate(remindTime));
                    fragmentRecordDataEntity.setRemindWeek(TimeUtil.getRecordWeek(remindTime));
                    fragmentRecordDataEntity.setRemindTime(TimeUtil.getRecordTime(remindTime));
                }
            } else {
                if (!followUpEntity.getVoice_length().equals("0")) {
                    fragmentRecordDataEntity.setItemType(1);
                    if (StringUtils.isValide(recordTime)) {
                        fragmentRecordDataEntity.setRecordDate(TimeUtil.getRecordDate(recordTime));
                        fragmentRecordDataEntity.setRecordWeek(TimeUtil.getFollowUPWeek(recordTime));
                        fragmentRecordDataEntity.setRecordTime(TimeUtil.getRecordTime(recordTime));
                    }
                    fragmentRecordDataEntity.setRecordVoiceLength(followUpEntity.getVoice_length());
                    fragmentRecordDataEntity.setRecordVoice(followUpEntity.getVoice());
                    fragmentRecordDataEntity.setReminded(Integer.parseInt(followUpEntity.getIs_remind()));
                    if (StringUtils.isValide(remindTime)) {
                        fragmentRecordDataEntity.setRemindDate(TimeUtil.getRecordDate(remindTime));
                        fragmentRecordDataEntity.setRemindWeek(TimeUtil.getRecordWeek(remindTime));
                        fragmentRecordDataEntity.setRemindTime(TimeUtil.getRecordTime(remindTime));
                    }
                }
            }
            fragmentRecordDataEntity.setFollowUpId(followUpEntity.getFo_id());
            data.add(fragmentRecordDataEntity);
        }
        return data;
    }

    private AdapterView.OnItemClickListener itemClickLisener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(getActivity(), RemindDetail.class);
            // 取这一行自己的记录：重新加载的回复到达前 data 已是新的空列表
            intent.putExtra("fo_id", ((FragmentRecordDataEntity) parent.getItemAtPosition(position)).getFollowUpId());
            intent.putExtra("resourcePage", "GenJinRecordFragment");
            startActivity(intent);
        }
    };

    /**
     * Called for voice-only rows (the item2 layout) to switch the voice-length view's background
     * icon.
     */
    @Override
    public void updateUINoContent(int positon)
    {
        // getChildAt counts the visible rows only; a row scrolled out of sight is redrawn by the adapter
        View row = listView.getChildAt(positon - listView.getFirstVisiblePosition());
        // The row is off screen, so there is nothing to update here.
        if (row == null) {
            return;
        }
        Log.i("-----", ((TextView) row.findViewById(R.id.record_data_item2_voiceLength)).getText().toString());
        row.findViewById(R.id.record_data_item2_voiceLength).setBackgroundResource(R.mipmap.icon_3_12yuyin);
    }

    /**
     * Same as updateUINoContent but for text rows, which use the item1 layout's voice-length view.
     */
    @Override
    public void updateUIHaveContent(int positon)
    {
        View row = listView.getChildAt(positon - listView.getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        Log.i("-----", ((TextView) row.findViewById(R.id.record_data_item1_voiceLength)).getText().toString());
        row.findViewById(R.id.record_data_item1_voiceLength).setBackgroundResource(R.mipmap.icon_3_12yuyin);
    }
}
