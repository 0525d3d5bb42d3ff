/*
 * Shows one message's title, time and body, fetched from the server by the id passed in the
 * starting Intent. onCreate stores that id before initToolbar, which calls initViews. initViews
 * looks up the text views and then sends the request, so the id and the views are set before the
 * reply is handled. Failures at any step only log, and the views keep the text the layout gives
 * them.
 */
package com.peltatix.crm.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyMessageDetail extends BaseActivity {
    private String initMsgId;
    private TextView msgNameTv;
    private TextView msgTimeTv;
    private TextView msgContentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_detail);
        // Must be set before initToolbar, because the request starts from initViews.
        initMsgId = getIntent().getStringExtra("id");
        initToolbar();
    }

    @Override
    public void initViews() {
        msgNameTv = (TextView)findViewById(R.id.msgName);
        msgTimeTv = (TextView)findViewById(R.id.msgTime);
        msgContentTv = (TextView)findViewById(R.id.msgContent);
        // Fetches right away, so the message is loaded once per onCreate rather than on each
        // resume.
        getMsg(initMsgId);
    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("我的消息");
        initViews();
    }

    private void getMsg(String id) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/InfoUrl")
                .addParams("id", initMsgId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only logs, so the screen keeps its layout text.
                        Log.d("-----","网络错误");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Views are updated only while getContext returns non-null.
                        if (getContext() != null) {
                            JSONObject messageObject = null;
                            try {
                                messageObject = JSON.parseObject(response);
                            } catch (Exception e) {
                                Log.d("------", "服务器错误");
                                return;
                            }

                            JSONObject jsonObject;
                            try {
                                jsonObject = messageObject.getJSONObject("list");
                            } catch (Exception e) {
                                Log.d("------", "服务器数据结构错误");
                                return;
                            }
                            // Requires a "list" object whose "time" passes StringUtils.isNumer, so
                            // that Long.parseLong below gets a numeric string; otherwise nothing
                            // is shown.
                            if (jsonObject == null || !StringUtils.isNumer(jsonObject.getString("time"))) {
                                Log.d("------", "服务器数据结构错误");
                                return;
                            }

                            msgNameTv.setText(jsonObject.getString("title"));
                            // The parsed time is handed to StringUtils.getTimeDetail, which
                            // produces the text shown.
                            msgTimeTv.setText(StringUtils.getTimeDetail(Long.parseLong(jsonObject.getString("time"))));
                            msgContentTv.setText(jsonObject.getString("content"));

                        }
                    }
                });
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
