/*
 * Lets the user pick one customer from a server-provided list and hands the choice back to the
 * screen that opened it. On creation, and on each pull-to-refresh, getArr posts the stored uuid
 * and reads customer arrays grouped under "#" and the letters "A" to "Z" inside the response's
 * "list" object. filledData turns those customers into SortModel rows, building each row's display
 * line and index letter and collecting the letters for the side bar. The rows are then sorted with
 * PinyinComparator and bound to a new ChooseAdapter. Touching a side-bar letter scrolls to that
 * section, and tapping a row returns its name and cu_id as the result.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.ChooseAdapter;
import com.peltatix.crm.contactlistview.CharacterParser;
import com.peltatix.crm.contactlistview.ClearEditText;
import com.peltatix.crm.contactlistview.PinyinComparator;
import com.peltatix.crm.contactlistview.SideBar;
import com.peltatix.crm.contactlistview.SortModel;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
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

public class ChooseCustomerActivity extends BaseActivity {


    ToolbarHelper toolbarHelper;

    /**
     * 拼音工具类
     */
    private CharacterParser characterParser;
    /**
     * Rows currently shown; rebuilt and re-sorted on every successful load.
     */
    private List<SortModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private ChooseAdapter adapter;
    private ClearEditText mClearEditText;
    private SwipeRefreshLayout mSwipeRefresh;
    private RelativeLayout noContentLayout;
    /**
     * Customers parsed from the latest response; getArr replaces it at the start of each call, so
     * a refresh never appends to the previous load.
     */
    private List<CustomerEntity> customerEntities;
    private String uuid;
    private FrameLayout searchLayout;
    private RelativeLayout importantCustomerLayout;
    /**
     * Distinct index letters for the side bar, in the order they first appear; filledData clears
     * it in place rather than making a new list.
     */
    private List<String> indexSource = new ArrayList<>();




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initToolbar, because initToolbar runs initViews, which
        // looks up views in this layout.
        setContentView(R.layout.fragemnet_customer);
        initToolbar();

        getArr();
        mSwipeRefresh = $(R.id.customer_refresh);

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = $(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The tapped row's name and cu_id go back to the starting activity as a RESULT_OK
                // result, and this screen then closes.
                intent.putExtra("NAME", ((SortModel) adapter.getItem(i)).getName());
                intent.putExtra("cu_id", ((SortModel) adapter.getItem(i)).getCu_id());
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server request runs asynchronously, so the spinner is cleared here as soon
                // as the request has been sent.
                getArr();
                mSwipeRefresh.setRefreshing(false);
            }
        });


    }

    @Override
    public void initViews() {
        noContentLayout = (RelativeLayout) findViewById(R.id.noContentLayout);
        searchLayout = (FrameLayout)findViewById(R.id.hint_editxx1);
        importantCustomerLayout = (RelativeLayout)findViewById(R.id.importantCustomer);
        // This picker reuses a shared layout and hides its search box and important-customer
        // block.
        searchLayout.setVisibility(View.GONE);
        importantCustomerLayout.setVisibility(View.GONE);
    }

    @Override
    public void initToolbar() {
        // Sets a centred title with a back button, then runs initViews so that the view lookups
        // happen during onCreate.
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("选择客户");
        mToolbarHelper.setShowBackPress(true);
        initViews();
    }

    @Override
    public void refresh() {
    }

    private void getArr() {
        customerEntities = new ArrayList<>();

        uuid = CrmApplication.getUuid();
        // Without a non-empty uuid, no request is sent and the list keeps whatever it showed
        // before.
        if (uuid != null && !"".equals(uuid)) {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/ChooseCustomer")
                    .addParams("uuid", uuid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A toast is shown only when getContext returns a non-null context.
                            if (getContext() != null)
                                Toast.makeText(getContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {

                                // If the "list" object is missing, the next lookup throws; the
                                // catch below only prints the error, so the screen stays
                                // unchanged.
                                JSONObject jsonObject = JSON.parseObject(response);
                                JSONObject listObject = jsonObject.getJSONObject("list");
                                JSONArray uncList = listObject.getJSONArray("#");
                                // Customers under "#" are added first, followed by each letter
                                // group in alphabetical order.
                                if (uncList != null && uncList.size() > 0) {
                                    for (int i = 0; i < uncList.size(); i++) {
                                        CustomerEntity entity = new CustomerEntity();
                                        entity.setCu_id(uncList.getJSONObject(i).getString("cu_id"));
                                        entity.setName(uncList.getJSONObject(i).getString("name"));
                                        entity.setTag(uncList.getJSONObject(i).getString("tag"));
                                        entity.setTag_keyword(uncList.getJSONObject(i).getString("key_word"));
                                        entity.setIs_remind(uncList.getJSONObject(i).getString("is_remind"));
                                        entity.setFollow_time(uncList.getJSONObject(i).getString("follow_time"));
                                        entity.setRecord_content(uncList.getJSONObject(i).getString("content"));
                                        entity.setMobile(uncList.getJSONObject(i).getString("mobile"));
                                        entity.setVoiceLength(uncList.getJSONObject(i).getString("voice_length"));
                                        customerEntities.add(entity);
                                    }

                                }
                                // Visits the keys "A" through "Z"; a letter with no array yields
                                // null and is skipped.
                                for (int j = 65; j <= 90; j++) {
                                    char ch = (char) j;
                                    JSONArray datas = listObject.getJSONArray("" + ch + "");
                                    if (datas != null) {
                                        for (int i = 0; i < datas.size(); i++) {
                                            CustomerEntity entity = new CustomerEntity();
                                            entity.setCu_id(datas.getJSONObject(i).getString("cu_id"));
                                            entity.setName(datas.getJSONObject(i).getString("name"));
                                            entity.setTag(datas.getJSONObject(i).getString("tag"));
                                            entity.setTag_keyword(datas.getJSONObject(i).getString("key_word"));
                                            entity.setIs_remind(datas.getJSONObject(i).getString("is_remind"));
                                            entity.setFollow_time(datas.getJSONObject(i).getString("follow_time"));
                                            entity.setRecord_content(datas.getJSONObject(i).getString("content"));
                                            entity.setMobile(datas.getJSONObject(i).getString("mobile"));
                                            entity.setVoiceLength(datas.getJSONObject(i).getString("voice_length"));
                                            customerEntities.add(entity);
                                        }
                                    }
                                }
                                // Side-bar letters are collected during this conversion, before
                                // sorting, so their order follows the response rather than the
                                // sorted rows.
                                SourceDateList = filledData(customerEntities);
                                Collections.sort(SourceDateList, pinyinComparator);
                                // The empty page appears only when neither "#" nor any letter
                                // group held entries.
                                if (SourceDateList.size() <= 0) {
                                    //显示没内容的页面
                                    noContentLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noContentLayout.setVisibility(View.GONE);
                                }
                                // A fresh adapter is created on each load; the side bar and the
                                // item clicks both read whichever adapter is current.
                                adapter = new ChooseAdapter(getContext(), SourceDateList);
                                sortListView.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
        }


    }

    private List<SortModel> filledData(List<CustomerEntity> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        // Drops the letters from the previous load so they are rebuilt from this data alone.
        indexSource.removeAll(indexSource);

        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getName());
            sortModel.setCu_id(date.get(i).getCu_id());
            // When the tag keyword fails StringUtils.isValide, the row shows "无" instead.
            if (StringUtils.isValide(date.get(i).getTag_keyword())) {
                sortModel.setTag(date.get(i).getTag_keyword());
            } else {
                sortModel.setTag("无");
            }
            String timeStr = date.get(i).getFollow_time();
            String voiceLength = date.get(i).getVoiceLength();
            if (!StringUtils.isValide(timeStr)) {
                timeStr = "无";
            } else {
                // Numeric follow times are treated as seconds and scaled to milliseconds for
                // callRecordsTime, so "1500000000" becomes 1500000000000. Any non-numeric text
                // shows as "无".
                if (StringUtils.isNumer(timeStr)) {
                    long lt = Long.parseLong(timeStr);
                    timeStr = StringUtils.callRecordsTime(lt * 1000);
                } else {
                    timeStr = "无";
                }
            }

            if (!StringUtils.isValide(voiceLength)) {
                voiceLength = "";
            } else {
                // A length of "0" counts as no voice note; any other valid value adds only the "
                // 语音 " marker, never the length itself.
                if (voiceLength.equals("0")) {
                    voiceLength = "";
                } else {
                    voiceLength = " 语音 ";
                }
            }

            // This writes the placeholder back into the source entity as well as the row. For
            // example, an invalid time, a voice length of "0" and no content give "[ 无 ] 暂无跟进记录".
            if (StringUtils.isValide(voiceLength) == false && StringUtils.isValide(date.get(i).getRecord_content()) == false) {
                date.get(i).setRecord_content("暂无跟进记录");
            }
            sortModel.setJilu("[ " + timeStr + " ] " + voiceLength + date.get(i).getRecord_content() + "");
            //汉字转换成拼音
            String sortString = "#";
            if (StringUtils.isValide(date.get(i).getName())) {

                // 判断首字母是否是英文字母
                char name_first = date.get(i).getName().trim().charAt(0);
                // ASCII letters are used directly and upper-cased, so "apple" files under "A".
                if (name_first >= 'a' && name_first <= 'z'
                        || name_first >= 'A' && name_first <= 'Z') {
                    // 是字母
                    sortString = "" + Character.toUpperCase(name_first);
                } else {// 不是字母

                    HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
                    defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                    defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

                    try {
                        // Other characters are converted to uppercase, toneless pinyin, and the
                        // first letter of the first reading is used, so a name starting with 张
                        // files under "Z". When no reading comes back, indexing zimu throws and
                        // the inner catch sets "#".
                        String[] zimu = PinyinHelper.toHanyuPinyinStringArray(name_first, defaultFormat);
                        try {
                            sortString = zimu[0].charAt(0) + "";
                        } catch (Exception e) {
                            e.printStackTrace();

                            sortString = "#";

                        }
                    } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                        badHanyuPinyinOutputFormatCombination.printStackTrace();

                        sortString = "#";
                    }

                }
            } else {
                sortString = "#";
            }


            // 正则表达式，判断首字母是否是英文字母

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            // Each letter enters indexSource once, in order of its first appearance among the
            // unsorted rows.
            if (!indexSource.contains(sortModel.getSortLetters())) {
                indexSource.add(sortModel.getSortLetters());
            }
            mSortList.add(sortModel);
        }
        // The side bar receives the same list object on every load, refilled with this load's
        // letters.
        sideBar.setIndexSource(indexSource);
        return mSortList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking needs onResume and onPause paired with the activity
        // lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
