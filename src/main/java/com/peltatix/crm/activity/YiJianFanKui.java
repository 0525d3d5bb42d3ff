/*
 * Runs a feedback screen laid out as a chat: typed text is posted to a server with the user's
 * stored uuid and shown as a right-side bubble, followed by a fixed left-side acknowledgement.
 * onCreate seeds chaList with a greeting, builds MyChatAdapter on that same list, then calls
 * initToolbar, which ends by calling initViews to bind the views and attach the adapter. Each send
 * appends to chaList and then calls notifyDataSetChanged so the ListView redraws from it.
 */
package com.peltatix.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class YiJianFanKui extends BaseActivity {

    private EditText content_edit;//发送内容
    private TextView send_btn;//发送按钮
    private ListView listView;//聊天记录
    /**
     * ME and OTHER are the values stored under "person", and each also indexes layout and to: 0
     * picks left_chat with content_left, and 1 picks right_chat with content_right.
     */
    public static final int ME = 0;
    public static final int OTHER = 1;
    /**
     * Read once in onCreate from the "USER" preferences, and null when no uuid is stored;
     * postFeedback checks it with StringUtils.isValide before posting.
     */
    private String uuid;

    /**
     * 点击发送监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Each use of sendContent rereads the field. When the trimmed text is empty, the first
            // call shows a toast and returns null, so nothing is sent or added. Otherwise the
            // message is added locally whatever the upload's outcome, and setSelection scrolls to
            // the last entry, which is the acknowledgement.
            if(sendContent() != null) {
                postFeedback(sendContent());
                addTextToList(sendContent(), OTHER);
                adapter.notifyDataSetChanged();
                listView.setSelection(chaList.size() - 1);
                content_edit.setText("");
            }
        }
    };

    /**
     * Lets addTextToList skip the acknowledgement for the greeting added in onCreate, so every
     * later call appends two entries.
     */
    private boolean isFirst = true;
    //存放聊天记录
    private ArrayList<HashMap<String, Object>> chaList = null;
    //getview指定的adapter要显示的控件
    private String[] from = {"text"};
    private int[] to = {R.id.content_left, R.id.content_right};
    //getview指定的adapter要表现的样式
    int[] layout = {R.layout.left_chat, R.layout.right_chat};
    private MyChatAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_jian_fan_kui);
        uuid = getSharedPreferences("USER",MODE_PRIVATE).getString("uuid", null);
        //初始化模块中的聊天记录
        chaList = new ArrayList<HashMap<String, Object>>();
        addTextToList(getResources().getString(R.string.chat_left), ME);
        //要使用自定义的adapter
        adapter = new MyChatAdapter(this, chaList, layout, from, to);
        // Must come after the adapter is built, because initToolbar ends in initViews, which hands
        // the adapter to the ListView.
        initToolbar();
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.chat_list);
        content_edit = (EditText) findViewById(R.id.edit_content);
        send_btn = (TextView) findViewById(R.id.content_send);
        send_btn.setOnClickListener(clickListener);
        //显示聊天记录
        listView.setAdapter(adapter);
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("意见反馈");
        initViews();
    }

    @Override
    public void refresh() {

    }

    /**
     * 获取编辑内容，内容为空时返回null
     */
    private String sendContent(){
        // Because of trim, input made only of spaces counts as empty.
        String send_text = content_edit.getText().toString().trim();
        if(send_text == null || "".equals(send_text)){
            ToastUtil.showToast(mContext,"发送内容不能为空");
            send_text = null;
        }
        return send_text;
    }

    /**
     * 将对话中的内容加入模块chaList保存
     *
     */
    private void addTextToList(String text, int person){
        // Example: after the greeting, sending "hi" adds {person=1, text=hi} and then the ME
        // acknowledgement, so the list grows from 1 to 3 entries and the click handler selects
        // index 2.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("person", person);
        map.put("text",text);
        chaList.add(map);
        if (isFirst){
            isFirst = false;
        }else {
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("person", ME);
            map1.put("text","您的意见已收到，敬请等待处理！");
            chaList.add(map1);
        }

    }

    /**
     * 上传反馈内容
     * @param content 上传内容
     */
    private void postFeedback(String content){
        // Without a valid uuid, nothing is posted and the user is asked to log in again, but the
        // click handler still shows the message in the list.
        if(!StringUtils.isValide(uuid)){
            ToastUtil.showToast(mContext,"获取用户信息失败，请重新登陆");
        } else {
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/View").addParams("uuid", uuid).addParams
                    ("content", content).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    ToastUtil.showToast(mContext,"上传失败");
                }

                @Override
                public void onResponse(String response) {
                    // Only a status of "1" counts as success, and success is silent; any other
                    // status shows the failure toast.
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(!jsonObject.getString("status").equals("1")){
                        ToastUtil.showToast(mContext,"上传失败");
                    }
                }
            });
        }
    }

    /**
     * 自定义适配器
     * 说明：适配器继承BaseAdapter而不是ArrayAdapter的原
     * 因在于可以加载多种样式的listview
     */
    private class MyChatAdapter extends BaseAdapter {
        private Context context = null;
        /**
         * This is the same list object the activity fills, so notifyDataSetChanged sees the
         * entries that addTextToList appends.
         */
        private ArrayList<HashMap<String, Object>> chaList = null; // 聊天记录
        private String[] from;
        private int[] layout;
        private int[] to;

        // 构建器
        public MyChatAdapter(Context context,
                             ArrayList<HashMap<String, Object>> list, int[] layout,
                             String[] from, int[] to
        ) {
            this.chaList = list;
            this.context = context;
            this.from = from;
            this.layout = layout;
            this.to = to;
        }

        @Override
        public int getCount() {
            return chaList == null ? 0 : chaList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A fresh view is inflated for every row and convertView is not reused, because the
            // layout differs per row; the person value picks both the layout and the TextView id.
            int isWho = (Integer) chaList.get(position).get("person");
            view = LayoutInflater.from(context).inflate(layout[isWho], null);
            ViewHolder holder = new ViewHolder();
            holder.content = (TextView) view.findViewById(to[isWho]);
            view.setTag(holder);
            holder.content.setText(chaList.get(position).get(from[0])
                    .toString());
            return view;
        }

        class ViewHolder {
            public TextView content = null;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's resume to MobclickAgent, paired with the pause report in onPause.
        MobclickAgent.onResume( this );
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

}
