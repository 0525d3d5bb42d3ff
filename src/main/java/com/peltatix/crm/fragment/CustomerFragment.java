/*
 * Loads the signed-in user's customers and shows them in a list grouped under one-letter headings,
 * with a side bar of letters for jumping to a group. Customers come either from the local database
 * (onResume, when CrmApplication.customerListLoadedFromDataBase is set) or from the server
 * (getArr). The server response is mirrored into the database with import status 2, the same
 * status onResume reads back. Either path goes through filledData, which turns each CustomerEntity
 * into a SortModel and rebuilds the side bar letters, and then SourceDateList is sorted and the
 * adapter notified. Setup order matters: onCreateView creates toolbarHelper, and onActivityCreated
 * then calls initToolbar, which calls initViews to create the adapter and bind the views that
 * onResume and the callbacks rely on.
 */
package com.peltatix.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.ImportantCustomer;
import com.peltatix.crm.activity.SearchActivity;
import com.peltatix.crm.contactlistview.CharacterParser;
import com.peltatix.crm.contactlistview.PinyinComparator;
import com.peltatix.crm.contactlistview.SideBar;
import com.peltatix.crm.contactlistview.SortAdapter;
import com.peltatix.crm.contactlistview.SortModel;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToolbarHelper;
import com.peltatix.crm.widgets.SlideListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;

public class CustomerFragment extends BaseFragment
{

    private SlideListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Rows shown by the list; this same object is handed to the SortAdapter in initViews and is
     * only cleared and refilled in place, never reassigned after construction.
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private SwipeRefreshLayout mSwipeRefresh;
    private RelativeLayout noContentLayout;
    /**
     * Distinct sort letters in first-seen order, rebuilt on every filledData call and pushed to
     * the side bar.
     */
    private List<String> indexSource = new ArrayList<>();
    ToolbarHelper toolbarHelper;

    /**
     * Customers parsed from one server response; a fresh list is made at the start of each getArr
     * call.
     */
    private List<CustomerEntity> customerEntities;
    LayoutAnimationController lac = null;
    private String uuid;

    /**
     * Starts a load only when the swipe spinner is not already showing; getArr's callbacks turn
     * the spinner off again.
     */
    @Override
    public void refresh()
    {
        Log.e("-----", "刷新");
        if (!mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(true);
            getArr();
        }
    }

    public CustomerFragment()
    {
        SourceDateList = new ArrayList<>();
    }

    /**
     * Runs after onActivityCreated, so the adapter and views already exist.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Database rows are used only when the flag is set and the query returns at least one
        // customer, and only then is the flag cleared. Example: flag set but zero stored rows
        // means getArr runs, and the flag stays set until a server response with customers clears
        // it.
        if (CrmApplication.customerListLoadedFromDataBase) {
            List<CustomerEntity> listFromDataBase = DBManager.getInstance(getContext()).getAllCustomers(CrmApplication.getUuid(), 2);
            if (listFromDataBase != null && listFromDataBase.size() > 0) {
                CrmApplication.customerListLoadedFromDataBase = false;
                // removeAll with the list itself empties it in place, so the adapter keeps the
                // same list object.
                SourceDateList.removeAll(SourceDateList);
                SourceDateList.addAll(filledData(listFromDataBase));
                Collections.sort(SourceDateList, pinyinComparator);
                if (SourceDateList.size() <= 0) {
                    noContentLayout.setVisibility(View.VISIBLE);
                } else {
                    noContentLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                getArr();
            }
        } else {
            getArr();
        }
    }

    @Override
    public void initViews()
    {
        // Zoom-in layout animation built from R.anim.zoom_in.
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in));
        noContentLayout = $(R.id.noContentLayout);
        FrameLayout hintLayout = $(R.id.hint_editxx1);
        hintLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // The adapter is built over SourceDateList before any data arrives; later loads only
        // refill that list and call notifyDataSetChanged.
        adapter = new SortAdapter(getContext(), SourceDateList);
        mSwipeRefresh = $(R.id.customer_refresh);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        // The side bar writes the touched letter into this dialog view.
        sideBar.setTextView(dialog);
        $(R.id.importantCustomer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ImportantCustomer.class));
            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = $(R.id.country_lvcountry);

        sortListView.setAdapter(adapter);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), CustomerDetail.class);
                // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
                intent.putExtra("cu_id", ((SortModel) adapter.getItem(position)).getCu_id());
                startActivity(intent);
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // getArr only enqueues the request, so the spinner is switched off here before the
                // response arrives.
                getArr();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Maps server/database customers to list rows and, as a side effect, resets indexSource and
     * gives it to the side bar, so it should be called with the full customer list rather than a
     * subset.
     */
    private List<SortModel> filledData(List<CustomerEntity> datas)
    {
        List<SortModel> mSortList = new ArrayList<>();
        indexSource.removeAll(indexSource);
        for (int i = 0; i < datas.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(datas.get(i).getName());
            sortModel.setCu_id(datas.get(i).getCu_id());
            sortModel.setIs_remind(datas.get(i).getIs_remind());
            // Customers without a tag keyword get the placeholder tag "无".
            if (StringUtils.isValide(datas.get(i).getTag_keyword())) {
                sortModel.setTag(datas.get(i).getTag_keyword());
            } else {
                sortModel.setTag("无");
            }
            String followTime = datas.get(i).getFollow_time();
            String voiceLength = datas.get(i).getVoiceLength();
            // follow_time is expected as a number of seconds; a missing or non-numeric value
            // becomes "无".
            if (!StringUtils.isValide(followTime)) {
                followTime = "无";
            } else if (StringUtils.isNumer(followTime)) {
                // Seconds are converted to milliseconds for callRecordsTime, e.g. "1500" becomes
                // 1500000 ms.
                followTime = StringUtils.callRecordsTime(Long.parseLong(followTime) * 1000);
            } else {
                followTime = "无";
            }
            // A voice length that is missing or exactly "0" adds no voice marker; any other value,
            // e.g. "12", adds the " 语音 " label.
            if (!StringUtils.isValide(voiceLength)) {
                voiceLength = "";
            } else if (voiceLength.equals("0")) {
                voiceLength = "";
            } else {
                voiceLength = " 语音 ";
            }
            // Placeholder text is written into the caller's CustomerEntity itself, and only when
            // there is neither a voice marker nor record content.
            if (!StringUtils.isValide(voiceLength) && !StringUtils.isValide(datas.get(i).getRecord_content())) {
                datas.get(i).setRecord_content("暂无跟进记录");
            }
            // Example: invalid follow_time, voice length "12", content "call back" gives "[ 无 ]
            // 语音 call back".
            sortModel.setJilu("[ " + followTime + " ] " + voiceLength + datas.get(i).getRecord_content());
            sortModel.setPhoneNumber(datas.get(i).getMobile());
            // 汉字转换成拼音
            String pinyin;
            if (StringUtils.isValide(datas.get(i).getName())) {
                char input = datas.get(i).getName().charAt(0);
                // An ASCII letter is used directly, uppercased, e.g. "bob" gives "B".
                if ((input >= 'a' && input <= 'z') || (input >= 'A' && input <= 'Z')) {
                    pinyin = "" + Character.toUpperCase(input);
                } else {
                    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                    String[] result;
                    try {
                        // Characters with several readings return several pinyin strings; only the
                        // first letter of the first reading is used.
                        result = PinyinHelper.toHanyuPinyinStringArray(input, format);
                        try {
                            pinyin = result[0].charAt(0) + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                            pinyin = "#";
                        }

                    } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                        badHanyuPinyinOutputFormatCombination.printStackTrace();
                        pinyin = "#";
                    }
                }
            } else {
                pinyin = "#";
            }
            // 正则表达式，判断首字母是否是英文字母
            if (pinyin.matches("[A-Z]")) {
                sortModel.setSortLetters(pinyin.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            // Letters are added in the order customers arrive, not alphabetically; ordering is
            // left to the side bar.
            if (!indexSource.contains(sortModel.getSortLetters())) {
                indexSource.add(sortModel.getSortLetters());
            }
            mSortList.add(sortModel);
        }
        sideBar.setIndexSource(indexSource);
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr)
    {
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void initToolbar()
    {
        // Toolbar setup is followed by initViews, which makes onActivityCreated the point where
        // all views are bound.
        toolbarHelper.setTitleCenterOfToolbar(true);
        toolbarHelper.setShowBackPress(false);
        toolbarHelper.setTitle("客户");
        initViews();
    }

    public static CustomerFragment getInstance()
    {
        return new CustomerFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment layout is wrapped by ToolbarHelper; toolbarHelper must exist before
        // initToolbar runs.
        toolbarHelper = new ToolbarHelper(mContext);
        return toolbarHelper.setContentView(R.layout.fragemnet_customer);
    }

    /**
     * Posts the user's uuid to the customer list endpoint; nothing is requested when there is no
     * uuid.
     */
    private void getArr()
    {
        customerEntities = new ArrayList<>();
        uuid = CrmApplication.getUuid();
        if (uuid != null && uuid != "") {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/CustomerList")
                    .addParams("uuid", uuid)
                    .build()
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e)
                        {

                            // On failure, the spinner is stopped and a toast is shown only while
                            // the fragment is still attached to a context.
                            if (mSwipeRefresh.isRefreshing()) {
                                mSwipeRefresh.setRefreshing(false);
                            }
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onResponse(String response)
                        {
                            try {
                                // A response arriving after the fragment has detached is ignored.
                                if (getContext() == null) {
                                    return;
                                }
                                // Stored customers for this user with import status 2 are deleted
                                // before parsing, so the database is refilled from this response;
                                // rows inserted before a parse error remain.
                                DBManager.getInstance(getContext()).deleteAllCustomer(CrmApplication.getUuid(), 2);
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONObject listObject = jsonObject.getJSONObject("list");
                                if (listObject == null) {
                                    return;
                                }
                                JSONArray array;
                                if (listObject != null) {
                                    customerEntities.removeAll(customerEntities);
                                }
                                // Customers whose names do not start with a letter come in the "#"
                                // group, read first; the lettered groups follow.
                                array = listObject.getJSONArray("#");
                                if (array != null && array.size() > 0) {
                                    for (int i = 0; i < array.size(); i++) {
                                        CustomerEntity customerEntity = new CustomerEntity();
                                        customerEntity.setCu_id(array.getJSONObject(i).getString("cu_id"));
                                        customerEntity.setName(array.getJSONObject(i).getString("name"));
                                        customerEntity.setTag(array.getJSONObject(i).getString("tag"));
                                        customerEntity.setTag_keyword(array.getJSONObject(i).getString("key_word"));
                                        customerEntity.setIs_remind(array.getJSONObject(i).getString("is_remind"));
                                        customerEntity.setFollow_time(array.getJSONObject(i).getString("follow_time"));
                                        customerEntity.setRecord_content(array.getJSONObject(i).getString("content"));
                                        customerEntity.setMobile(array.getJSONObject(i).getString("mobile"));
                                        customerEntity.setUuid(CrmApplication.getUuid());
                                        customerEntity.setImport_status(2);
                                        customerEntity.setVoiceLength(array.getJSONObject(i).getString("voice_length"));
                                        DBManager.getInstance(getContext()).insertCustomerEntity(customerEntity);
                                        customerEntities.add(customerEntity);
                                    }
                                }
                                // 依次读取 A 到 Z 各分组
                                for (int letter = 65; letter <= 90; letter++) {
                                    array = listObject.getJSONArray((char) letter + "");
                                    if (array != null) {
                                        for (int i = 0; i < array.size(); i++) {
                                            CustomerEntity customerEntity = new CustomerEntity();
                                            customerEntity.setCu_id(array.getJSONObject(i).getString("cu_id"));
                                            customerEntity.setName(array.getJSONObject(i).getString("name"));
                                            customerEntity.setTag(array.getJSONObject(i).getString("tag"));
                                            customerEntity.setTag_keyword(array.getJSONObject(i).getString("key_word"));
                                            customerEntity.setIs_remind(array.getJSONObject(i).getString("is_remind"));
                                            customerEntity.setFollow_time(array.getJSONObject(i).getString("follow_time"));
                                            customerEntity.setRecord_content(array.getJSONObject(i).getString("content"));
                                            customerEntity.setMobile(array.getJSONObject(i).getString("mobile"));
                                            customerEntity.setVoiceLength(array.getJSONObject(i).getString("voice_length"));
                                            customerEntity.setUuid(CrmApplication.getUuid());
                                            customerEntity.setImport_status(2);
                                            DBManager.getInstance(getContext()).insertCustomerEntity(customerEntity);
                                            customerEntities.add(customerEntity);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("------", "服务器错误");
                            }
                            if (customerEntities.size() <= 0) {
                                noContentLayout.setVisibility(View.VISIBLE);
                            } else {
                                noContentLayout.setVisibility(View.GONE);
                            }
                            // Once the server has returned customers, the flag is cleared so that
                            // later resumes fetch from the server again.
                            if (CrmApplication.customerListLoadedFromDataBase && customerEntities.size() > 0) {
                                CrmApplication.customerListLoadedFromDataBase = false;
                            }

                            // The source list is replaced in place, re-sorted, the empty view
                            // toggled and the adapter notified.
                            SourceDateList.removeAll(SourceDateList);
                            SourceDateList.addAll(filledData(customerEntities));
                            // 根据a-z进行排序源数据
                            Collections.sort(SourceDateList, pinyinComparator);
                            if (SourceDateList.size() <= 0) {
                                noContentLayout.setVisibility(View.VISIBLE);
                            } else {
                                noContentLayout.setVisibility(View.GONE);
                            }
                            if (mSwipeRefresh.isRefreshing()) {
                                mSwipeRefresh.setRefreshing(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
