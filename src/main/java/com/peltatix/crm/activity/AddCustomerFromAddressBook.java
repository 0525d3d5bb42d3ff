/*
 * Lets the user bulk-add phone contacts as CRM customers. It reads the device address book through
 * an asynchronous content query and, in parallel, fetches the user's existing customers from the
 * server. The handler waits for both loads (message 1 from the server, message 2 from the
 * contacts) before matcherList marks contacts that are already customers and drops them from the
 * upload set. The remaining contacts get an index letter, are sorted, and are shown with a letter
 * side bar and a search box that filters by number, name or pinyin. The shared JSONArray field
 * holds what will be sent; the toolbar "全部添加" button asks for confirmation, and upLoad posts that
 * array and closes the screen on status 1.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.bean.Contact;
import com.peltatix.crm.contactlistview.CharacterParser;
import com.peltatix.crm.contactlistview.ClearEditText;
import com.peltatix.crm.contactlistview.ContactSortAdapter;
import com.peltatix.crm.contactlistview.PinyinComparator;
import com.peltatix.crm.contactlistview.SideBar;
import com.peltatix.crm.contactlistview.SortModel;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;

public class AddCustomerFromAddressBook extends BaseActivity {
    private ClearEditText mClearEditText;//搜索框
    private LinearLayout noContentLayout;//无内容时显示的布局
    private LinearLayout hintSearch;//搜索框提示
    private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
    private ListView sortListView;
    private List<Contact> list;//通讯录列表
    private List<Contact> initList;//公海和我的客户列表的总和
    private SideBar sideBar;
    private TextView dialog;
    private ContactSortAdapter adapter;
    private CharacterParser characterParser;
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private Map<Integer, Contact> contactIdMap = null;
    /**
     * Disables the right button before showing the dialog so repeated taps cannot start a second
     * upload. The button is enabled again by cancel or by the upload callbacks. With an empty
     * adapter there is nothing to add, so the screen just closes.
     */
    private View.OnClickListener allSaveLisener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adapter.getCount() > 0) {
                mToolbarHelper.setRightBtnEnable(false);
                showTipDialog();
            } else {
                finish();
            }
        }
    };
    // 1：客户列表加载完成，2：通讯录加载完成，两者都完成后再进行匹配
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Whichever load finishes first only sets its own flag. The second one finds the other
            // flag already set and starts matching, so matcherList needs both initList and list to
            // be non-null.
            if (msg.what == 1 && !listFinish) {
                initListFinish = true;
            }
            if (msg.what == 2 && !initListFinish) {
                listFinish = true;
            }
            // Because onResume calls initData again, message 1 can arrive more than once. It only
            // triggers a second match if the contacts had finished first.
            if (msg.what == 1 && listFinish) {
                allFinish = true;
                matcherList();
            }
            if (msg.what == 2 && initListFinish) {
                allFinish = true;
                matcherList();

            }
        }
    };
    private boolean initListFinish = false;
    private boolean listFinish = false;
    private boolean allFinish = false;
    private List<String> indexSource = new ArrayList<>();
    private Dialog tipDialog = null;
    /**
     * JSON payload for upLoad. It is rebuilt by matcherList and again by every filterData call
     * that finds matches, so "add all" sends the most recently shown set.
     */
    private JSONArray array = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer_from_address_book);
        // Only starts the network request, whose callback runs after onCreate returns, so the
        // views that matcherList needs are created by then.
        initData();
        // Must be created before initContact, which uses it to start the contacts query.
        asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
        initToolbar();
        initViews();
        initContact();
    }

    @Override
    public void initViews() {
        noContentLayout = (LinearLayout) findViewById(R.id.noContentLayout);
        hintSearch = (LinearLayout) findViewById(R.id.hint_edit);
        mClearEditText = $(R.id.filter_edit);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 通讯录为空或没有有效号码时列表仍为空，也要有适配器
        SourceDateList = new ArrayList<>();
        adapter = new ContactSortAdapter(getContext(), SourceDateList);
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no row starts with the touched letter, and
                // the list is then left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = $(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

    }

    /**
     * Builds display rows from contacts and picks each row's index letter from the first character
     * of the trimmed name. For example, "alice" gives "A"; for "王伟", the first pinyin reading
     * "WANG" gives "W"; for "123", pinyin4j has no reading for '1' and returns null, so py[0]
     * throws and the letter is "#". It also refills indexSource with the distinct letters in the
     * order first met and hands them to the side bar.
     */
    private List<SortModel> filledData(List<Contact> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        // Clears the shared index so that letters from an earlier call do not linger on the side
        // bar.
        indexSource.removeAll(indexSource);
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i).getLocalName());
            sortModel.setPhoneNumber(date.get(i).getPhoneNum());
            sortModel.setIsContain(date.get(i).is_contain());
            String pinyin;
            if (StringUtils.isValide(date.get(i).getLocalName())) {
                char c = date.get(i).getLocalName().trim().charAt(0);
                if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
                    pinyin = c + "";
                    pinyin = (pinyin.toUpperCase()).charAt(0) + "";
                } else {
                    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                    String[] py;
                    try {
                        py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                        try {
                            pinyin = py[0].charAt(0) + "";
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

            // Guards against pinyin output that is not a single capital letter, which also ends up
            // under "#".
            if (pinyin.matches("[A-Z]")) {
                sortModel.setSortLetters(pinyin.toUpperCase());
            } else {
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
     * A digits-only query matches anywhere in the phone number. Any other text matches anywhere in
     * the name or as a prefix of the name's spelling from characterParser. An empty query shows
     * every row.
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // This is the same list object, not a copy, so the sort below reorders SourceDateList
            // in place.
            filterDateList = SourceDateList;
        } else if (StringUtils.isNumer(filterStr)) {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String phone = sortModel.getPhoneNumber();
                if (phone.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }

        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();

                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    Log.e("-----", "info: " + characterParser.getSelling(name));
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Only a non-empty result replaces the upload payload. When nothing matches, array keeps
        // its previous contents.
        if (filterDateList.size() > 0) {
            List<Contact> list = new ArrayList<>();
            for (int i = 0; i < filterDateList.size(); i++) {
                Contact contact = new Contact();
                contact.setPhoneNum(filterDateList.get(i).getPhoneNumber());
                contact.setLocalName(filterDateList.get(i).getName());
                list.add(contact);
            }
            toJson(list);
        }
        adapter.updateListView(filterDateList);
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("从通讯录添加");
        mToolbarHelper.setRightButton("全部添加", allSaveLisener);
    }

    @Override
    public void refresh() {

    }

    /**
     * 获取通讯录中的联系人
     */
    private void initContact() {
        //异步查询整个手机联系人
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                "sort_key",
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID};


        // Sorts by the provider's sort_key column. onQueryComplete reads the projection by
        // position: 1 is the display name, 2 the number and 4 the contact id.
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");
    }

    private void initData() {
        // The uuid comes from the "USER" preferences. Without it no request is made, message 1 is
        // never sent, and matching never runs.
        String uuid = getSharedPreferences("USER", MODE_PRIVATE).getString("uuid", null);
        if (!StringUtils.isValide(uuid)) {
            ToastUtil.showToast(mContext, "获取个人信息失败，请重新登录");
        } else {
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/ChooseCustomer")
                    .addParams("uuid", uuid).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (getContext() != null) {
                        ToastUtil.showToast(mContext, "网络错误");
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (getContext() != null) {
                        JSONObject listObject;
                        try {
                            // Expects a body like {"list": {"#": [...], "A": [...], ...}}, where
                            // each entry has "name" and "mobile".
                            listObject = JSON.parseObject(response).getJSONObject("list");
                        } catch (Exception e) {
                            // 空的或非JSON的回复同网络错误
                            ToastUtil.showToast(mContext, "网络错误");
                            return;
                        }
                        if (listObject == null) { // 服务器拒绝（如用户不存在）时没有list
                            ToastUtil.showToast(mContext, JSON.parseObject(response).getString("msg"));
                            return;
                        }
                        // Rebuilt on every response, so a repeat call from onResume replaces the
                        // previous customer list rather than appending to it.
                        initList = new ArrayList<>();
                        //#号
                        JSONArray uncList = listObject.getJSONArray("#");
                        if (uncList != null && uncList.size() > 0) {
                            for (int i = 0; i < uncList.size(); i++) {
                                Contact contact = new Contact();
                                String localName = uncList.getJSONObject(i).getString("name");
                                // Numbers are normalized by StringUtils.getNumber in the same way
                                // as address book numbers, so the two lists can be compared in
                                // matcherList.
                                String phoneNum = StringUtils.getNumber(uncList.getJSONObject(i).getString("mobile"));
                                contact.setLocalName(localName);
                                contact.setPhoneNum(phoneNum);
                                // contains relies on Contact's equality, so an entry equal to one
                                // already added under an earlier letter is skipped.
                                if (!initList.contains(contact)) {
                                    initList.add(contact);
                                }
                            }
                        }
                        //A-Z
                        for (int letter = 65; letter <= 90; letter++) {
                            JSONArray letterList = listObject.getJSONArray("" + (char) letter);
                            if (letterList != null) {
                                for (int k = 0; k < letterList.size(); k++) {
                                    Contact contact = new Contact();
                                    String localName = letterList.getJSONObject(k).getString("name");
                                    String phoneNum = StringUtils.getNumber(letterList.getJSONObject(k).getString("mobile"));
                                    contact.setLocalName(localName);
                                    contact.setPhoneNum(phoneNum);
                                    if (!initList.contains(contact)) {
                                        initList.add(contact);
                                    }
                                }
                            }
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    /**
     * Receives the contacts query result and turns phone rows into the list of candidate contacts,
     * one number per contact.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // For a null or empty cursor nothing is built and message 2 is never sent, so matching
            // does not run and the empty layout keeps its default visibility.
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<Integer, Contact>();
                list = new ArrayList<>();
                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    number = StringUtils.getNumber(number);
                    int contactId = cursor.getInt(4);
                    // 同一联系人只取第一个有效号码
                    // 名字和号码都相同，视为同一人，不予添加 。
                    if (!contactIdMap.containsKey(contactId)) {
                        Contact contact = new Contact();
                        //没有名字时用号码作为名字
                        if (StringUtils.isValide(name)) {
                            contact.setLocalName(name);
                        } else {
                            contact.setLocalName(number);
                        }
                        contact.setPhoneNum(number);
                        // Numbers shorter than 11 digits after normalization are dropped, and so
                        // is a contact equal to one already in the list.
                        if (number.length() >= 11 && !list.contains(contact)) {
                            list.add(contact);
                            contactIdMap.put(contactId, contact);
                        }
                    }
                }

                // The message is queued and handled only after this method returns, so
                // SourceDateList and the new adapter below are set up before matcherList refills
                // them.
                handler.sendEmptyMessage(2);
                // 给搜寻编辑框添加文本改变监听器
                if (list.size() > 0) {
                    SourceDateList = filledData(list);
                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    // A fresh adapter over the new SourceDateList. matcherList later edits this
                    // same list in place and calls notifyDataSetChanged.
                    adapter = new ContactSortAdapter(getContext(),
                            SourceDateList);
                    sortListView.setAdapter(adapter);
                    // The listener is attached only when there are contacts to filter.
                    mClearEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            filterData(s.toString());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0) {
                                hintSearch.setVisibility(View.INVISIBLE);
                            } else {
                                hintSearch.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }

                if (adapter.getCount() > 0) {
                    noContentLayout.setVisibility(View.GONE);
                } else {
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Marks address book contacts that also appear in the server's customer list and removes them
     * from a copy. Only the contacts that are not yet customers are uploaded and shown. For
     * example, with 3 contacts of which 1 is a customer, newList and the display end up with 2.
     */
    private void matcherList() {
        List<Contact> newList = new ArrayList<>();
        newList.addAll(list);
        for (int j = 0; j < initList.size(); j++) {
            if (list.contains(initList.get(j))) {
                // 该联系人已是客户，不再上传
                int index = list.indexOf(initList.get(j));
                // The flag is set on the entry in list, which is not shown afterwards because the
                // rows are rebuilt from newList.
                list.get(index).setIs_contain(true);
                newList.remove(list.get(index));
            }
        }
        toJson(newList);
        // Clears and refills the list the adapter already holds, rather than replacing it, so
        // notifyDataSetChanged is enough to refresh the view.
        SourceDateList.removeAll(SourceDateList);
        SourceDateList.addAll(filledData(newList));
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            noContentLayout.setVisibility(View.GONE);
        } else {
            noContentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The position indexes SourceDateList, so it is only meaningful while that list keeps the
        // order it had when the other screen was opened.
        if (requestCode == 10103 && resultCode == 10104) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                SourceDateList.get(position).setIsContain(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires that tipDialog already exists. The upload callbacks that call this can only start
     * from the dialog's confirm button.
     */
    private void dismissDialog() {
        if (tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    private void showTipDialog() {
        if (tipDialog != null) {
            tipDialog.show();
        } else {
            createTipDialog();
            tipDialog.show();
        }
    }

    /**
     * Builds the dialog once and reuses the delete-dialog layout with new texts. Later calls to
     * showTipDialog only show it again.
     */
    private void createTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            TextView hint = view.findViewById(R.id.tipContent);
            hint.setText("是否全部添加？");
            Button deleteBtn = view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("确定");
            Button cancelBtn = view.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setOnClickListener(v -> {
                tipDialog.dismiss();
                mToolbarHelper.setRightBtnEnable(true);
            });
            // The dialog stays open while uploading. It is dismissed in the upload callbacks, and
            // the right button is re-enabled there too.
            deleteBtn.setOnClickListener(v -> {
                upLoad();
            });
            tipDialog.setContentView(view);
            tipDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Replaces the shared payload with a name and mobile pair per contact. An empty list yields an
     * empty array, which upLoad treats as nothing to send.
     */
    private void toJson(List<Contact> newList) {
        array = new JSONArray();
        for (int i = 0; i < newList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("name", newList.get(i).getLocalName());
            object.put("mobile", newList.get(i).getPhoneNum());
            array.add(object);
        }
    }

    // 上传联系人
    private void upLoad() {
        // With nothing to send, no request is made and the button is simply re-enabled; the dialog
        // stays open.
        if (array != null && array.size() > 0) {
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/FullAdds")
                    .addParams("uuid", CrmApplication.getUuid())
                    .addParams("list", "" + array.toJSONString())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.d("----------", "上传错误");
                    dismissDialog();
                    mToolbarHelper.setRightBtnEnable(true);
                }

                @Override
                public void onResponse(String response) {
                    mToolbarHelper.setRightBtnEnable(true);
                    if (getContext() != null) {
                        dismissDialog();
                        int status = 0;
                        try {
                            // A missing or unparsable status stays 0 and is handled as a failure.
                            // The screen then stays open so the user can retry.
                            status = JSON.parseObject(response).getIntValue("status");
                        } catch (Exception e) {
                            // 空的或非JSON的回复按上传失败处理
                        }
                        if (status == 1) {
                            finish();
                            Log.d("-----", "上传成功");
                        } else {
                            Log.d("-----", "上传失败");
                        }
                    }
                }
            });
        } else {
            mToolbarHelper.setRightBtnEnable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Also runs on the first start, right after onCreate, so the customer list is requested
        // twice then. Each response rebuilds initList.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
