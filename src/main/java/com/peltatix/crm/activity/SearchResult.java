/*
 * Shows the customers that match search conditions passed in from the previous screen as a list
 * sorted by a leading letter, with a side bar for jumping to a letter. onCreate reads the
 * conditions, sets up the toolbar and views, then initData posts them to the server. The response
 * callback copies each customer into a CustomerEntity, filledData turns those into SortModel rows
 * with a sort letter and a summary line, and the rows replace SourceDateList, which is sorted
 * before the adapter is notified. Tapping a row opens CustomerDetail with that customer's cu_id.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.contactlistview.CharacterParser;
import com.peltatix.crm.contactlistview.PinyinComparator;
import com.peltatix.crm.contactlistview.SideBar;
import com.peltatix.crm.contactlistview.SortAdapter;
import com.peltatix.crm.contactlistview.SortModel;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;

/**
 * Activity that owns the search request, the parsed customer rows and the list, side bar and
 * empty-state views that display them.
 */
public class SearchResult extends BaseActivity {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private LinearLayout noContentLayout;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Rows the list shows, kept sorted with pinyinComparator; both the item click handler and the
     * response callback work on this same list object.
     */
    private List<SortModel> SourceDateList = new ArrayList<>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    //本界面搜索条件的集合
    private HashMap<String, String> searchConditions;

    /**
     * Distinct sort letters in the order they are first met in filledData, handed to the side bar
     * as its index; a letter is added only if absent, so it holds no duplicates.
     */
    private List<String> indexSource = new ArrayList<>();
    private List<CustomerEntity> initList;

    /**
     * Reads the conditions before initData runs, because initData calls searchConditions.get and
     * would throw if the "searchConditions" extra were missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        //接收从上一个搜索记录页面传递过来的 HashMap类型的搜索条件集合
        searchConditions = (HashMap<String, String>) getIntent()
                .getSerializableExtra("searchConditions");

        initToolbar();
        initViews();
        initData();
    }

    /**
     * Finds the views, wires the side bar and item clicks, and attaches the adapter to
     * SourceDateList, which is still empty until the response arrives.
     */
    @Override
    public void initViews() {
        noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        //设置右侧触摸监听
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        //该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        // -1 means no row starts with that letter, so the list is left where it
                        // is.
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }

                    }
                });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResult.this, CustomerDetail.class);

                // The clicked position is used directly as an index into SourceDateList, so it
                // depends on the rows being shown in SourceDateList's own order.
                intent.putExtra("cu_id", SourceDateList.get(position).getCu_id());

                startActivity(intent);
            }
        });

        // Sorting here has no visible effect yet because the list is empty; the real sort happens
        // after each response.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(getContext(), SourceDateList);
        sortListView.setAdapter(adapter);

    }

    /**
     * Sets a centred title with a back button; it also calls initViews itself.
     */
    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("搜索结果");
        mToolbarHelper.setShowBackPress(true);
        initViews();
    }

    @Override
    public void refresh() {

    }


    /**
     * Builds one SortModel per customer, filling the name, id, remind flag, tag (or "无"), phone
     * and a summary line, and derives the sort letter from the first character of the name; it
     * also adds each new letter to indexSource and passes that to the side bar.
     */
    private List<SortModel> filledData(List<CustomerEntity> datas) {
        List<SortModel> mSortList = new ArrayList<SortModel>();


        for (int i = 0; i < datas.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(datas.get(i).getName());
            sortModel.setCu_id(datas.get(i).getCu_id());
            sortModel.setIs_remind(datas.get(i).getIs_remind());

            if (StringUtils.isValide(datas.get(i).getTag_keyword())) {
                sortModel.setTag(datas.get(i).getTag_keyword());
            } else {
                // A missing tag keyword is shown as "无" so the row never shows an empty tag.
                sortModel.setTag("无");
            }

            //跟进时间戳
            String temp_millisecond = datas.get(i).getFollow_time();

            //获取是否有录音


            String temp_voiceLength = datas.get(i).getVoiceLength();

            String jilu = null;

            //时间戳无效
            if (!StringUtils.isValide(temp_millisecond)) {
                jilu = "无";
            }
            //时间戳有效
            else {
                if (StringUtils.isNumer(temp_millisecond)) {
                    // The value is multiplied by 1000 before formatting; for example "1500"
                    // becomes 1500000 milliseconds for StringUtils.callRecordsTime.
                    jilu = StringUtils.callRecordsTime(
                            Long.parseLong(temp_millisecond) * 1000);
                } else {
                    jilu = "无";
                }
            }

            // Any non-empty voice length other than "0" only marks the row with " 语音 "; the length
            // itself is not shown.
            if (StringUtils.isValide(temp_voiceLength)) {
                if (temp_voiceLength.equals("0")) {
                    temp_voiceLength = "";
                } else {
                    temp_voiceLength = " 语音 ";
                }
            } else {
                temp_voiceLength = "";
            }

            // With no voice marker and no content, the entity's own record content is overwritten
            // with "暂无跟进记录", so the change persists in the passed list.
            if (!StringUtils.isValide(temp_voiceLength) && !StringUtils.isValide(datas.get(i).getRecord_content())) {
                datas.get(i).setRecord_content("暂无跟进记录");
            }

            // For example time "无", no voice and content "回访" give "[ 无 ] 回访"; with voice, " 语音 "
            // sits between the bracket and the content.
            jilu = "[ " + jilu + " ] " + temp_voiceLength + datas.get(i).getRecord_content();
            sortModel.setJilu(jilu);
            sortModel.setPhoneNumber(datas.get(i).getMobile());

            sortModel.setPhoneNumber(datas.get(i).getMobile());

            // 汉字转换成拼音
            String pinyin;
            // An empty name goes straight to "#"; an ASCII letter is used as its uppercase self,
            // so "li" sorts under "L".
            if (StringUtils.isValide(datas.get(i).getName())) {
                char input = datas.get(i).getName().charAt(0);
                if ((input >= 'a' && input <= 'z') || (input >= 'A' &&
                        input <= 'Z')) {
                    pinyin = Character.toUpperCase(input) + "";
                } else {
                    HanyuPinyinOutputFormat format = new
                            HanyuPinyinOutputFormat();
                    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);//输出拼音全部大写
                    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
                    try {
                        // For a Chinese character pinyin4j returns its readings in uppercase
                        // without tones, and the first letter of the first reading is used.
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray
                                (input, format);
                        // For a character pinyin4j cannot convert, such as a digit, the array is
                        // null and temp[0] throws, so the catch falls back to "#".
                        try {
                            pinyin = temp[0].charAt(0) + "";
                        } catch (Exception e) {
                            pinyin = "#";
                            e.printStackTrace();
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        pinyin = "#";
                        e.printStackTrace();
                    }
                }
            } else {
                pinyin = "#";
            }

            // Anything that is not a single uppercase letter, including "#" itself, becomes "#",
            // so the sort letter is always A to Z or "#".
            if (pinyin.matches("[A-Z]")) {
                sortModel.setSortLetters(pinyin.toUpperCase());
            } else {
                //不是字母
                sortModel.setSortLetters("#");
            }

            if (!indexSource.contains(sortModel.getSortLetters())) {
                indexSource.add(sortModel.getSortLetters());
            }

            mSortList.add(sortModel);
        }

        sideBar.setIndexSource(indexSource);
        return mSortList;

    }

    /**
     * 根据输入的值过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // An empty filter shows every row; otherwise a row stays if its name contains the text or
        // its spelling from characterParser starts with it.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // Here the filtered list is SourceDateList itself, so the sort below reorders the
            // source list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser
                        .getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Sends the search only when a uuid is stored in the "USER" preferences; without it a toast
     * asks the user to log in again and nothing is requested.
     */
    private void initData() {

        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (!StringUtils.isValide(uuid)) {
            ToastUtil.showToast(mContext, "获取个人信息失败,请重新登陆");
        } else {
            //获取搜索条件
            String tag_id = searchConditions.get("tag_id");
            String follow_time = searchConditions.get("follow_time");
            String import_status = searchConditions.get("import_status");
            String create_begin_time = searchConditions.get("create_begin_time");
            String create_end_time = searchConditions.get("create_end_time");
            String name = searchConditions.get("name");


            // The form always carries uuid, and each condition is added only when
            // StringUtils.isValide accepts it, so empty conditions are left out of the request
            // rather than sent blank.
            PostFormBuilder postFormBuilder = OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/Search")
                    .addParams("uuid", uuid);

            if (StringUtils.isValide(tag_id)) {
                postFormBuilder.addParams("tag_id", tag_id);
            }

            if (StringUtils.isValide(follow_time)) {
                postFormBuilder.addParams("follow_time", follow_time);
            }

            if (StringUtils.isValide(import_status)) {
                postFormBuilder.addParams("import_status", import_status);
            }

            if (StringUtils.isValide(create_begin_time)) {
                postFormBuilder.addParams("create_begin_time", create_begin_time);
            }

            if (StringUtils.isValide(create_end_time)) {
                postFormBuilder.addParams("create_end_time", create_end_time);
            }

            if (StringUtils.isValide(name)) {
                postFormBuilder.addParams("name", name);
            }

            postFormBuilder.build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // UI work in both callbacks runs only while getContext() returns
                            // non-null.
                            if (getContext() != null) {
                                ToastUtil.showToast(mContext, "网络错误");
                                // A failed request shows the empty-state layout, since no rows
                                // will arrive.
                                noContentLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResponse(final String response) {
                            try {
                                if (getContext() != null) {
                                    // The response holds a "list" object whose keys are "#" and
                                    // the letters "A" to "Z", each mapping to an array of
                                    // customers; a missing "list" throws and lands in the catch
                                    // below.
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    JSONObject customerList = jsonObject.getJSONObject("list");
                                    // The "#" group is read first, then the loop below walks 65 to
                                    // 90, which the cast turns into "A" through "Z"; absent or
                                    // empty groups are skipped.
                                    JSONArray temp_array = customerList.getJSONArray("#");

                                    if (temp_array != null) {
                                        //遍历#号列表 加入到总集合当中。
                                        if (temp_array.size() > 0) {
                                            for (int index = 0; index < temp_array.size(); index++) {

                                                CustomerEntity customerEntity = new CustomerEntity();

                                                //把数据复制到实体类当中

                                                customerEntity.setCu_id(temp_array.getJSONObject(index).getString("cu_id"));
                                                customerEntity.setName(temp_array.getJSONObject(index).getString("name"));
                                                customerEntity.setTag(temp_array.getJSONObject(index).getString("tag"));
                                                customerEntity.setTag_keyword(temp_array.getJSONObject(index).getString("key_word"));
                                                customerEntity.setIs_remind(temp_array.getJSONObject(index).getString("is_remind"));
                                                customerEntity.setFollow_time(temp_array.getJSONObject(index).getString("follow_time"));
                                                customerEntity.setRecord_content(temp_array.getJSONObject(index).getString("content"));
                                                customerEntity.setMobile(temp_array.getJSONObject(index).getString("mobile"));
                                                customerEntity.setVoiceLength(temp_array.getJSONObject(index).getString("voice_length"));
                                                // Each customer is appended to the customerEntities
                                                // field, not to a local list.
                                                customerEntities.add(customerEntity);
                                            }
                                        }
                                    }
                                    //遍历A-Z列表
                                    for (int i = 65; i <= 90; i++) {
                                        temp_array = customerList.getJSONArray("" + (char) i);

                                        if (temp_array != null) {
                                            if (temp_array.size() > 0) {
                                                for (int index = 0; index < temp_array.size(); index++) {

                                                    CustomerEntity customerEntity = new CustomerEntity();
                                                    //把数据复制到实体类当中
                                                    customerEntity.setCu_id(temp_array.getJSONObject(index).getString("cu_id"));
                                                    customerEntity.setName(temp_array.getJSONObject(index).getString("name"));
                                                    customerEntity.setTag(temp_array.getJSONObject(index).getString("tag"));
                                                    customerEntity.setTag_keyword(temp_array.getJSONObject(index).getString("key_word"));
                                                    customerEntity.setIs_remind(temp_array.getJSONObject(index).getString("is_remind"));
                                                    customerEntity.setFollow_time(temp_array.getJSONObject(index).getString("follow_time"));
                                                    customerEntity.setRecord_content(temp_array.getJSONObject(index).getString("content"));
                                                    customerEntity.setMobile(temp_array.getJSONObject(index).getString("mobile"));
                                                    customerEntity.setVoiceLength(temp_array.getJSONObject(index).getString("voice_length"));
                                                    customerEntities.add(customerEntity);
                                                }
                                            }
                                        }
                                    }

                                    // Clears the shown rows and refills them from every parsed
                                    // customer, then re-sorts, so the list order comes from
                                    // pinyinComparator rather than from the group order of the
                                    // response.
                                    SourceDateList.removeAll(SourceDateList);
                                    SourceDateList.addAll(filledData(customerEntities));

                                    // 根据a-z进行排序源数据
                                    Collections.sort(SourceDateList, pinyinComparator);

                                    // The empty-state layout is hidden only when at least one row
                                    // was built.
                                    if (SourceDateList.size() > 0) {
                                        Log.d("----", "有客户");
                                        noContentLayout.setVisibility(View.GONE);
                                    } else {
                                        Log.d("----", "没有客户");
                                        noContentLayout.setVisibility(View.VISIBLE);
                                    }

                                    // Notifies the adapter after the in-place change to
                                    // SourceDateList.
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // Any exception while parsing or building rows is reported as a
                                // server error, and the list keeps its previous contents.
                                ToastUtil.showToast(getContext(), "服务器错误");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Holds every customer parsed from responses before filledData converts them; as a field it
     * can be filled from inside the anonymous callback.
     */
    private List<CustomerEntity> customerEntities = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can record time spent
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }
}
