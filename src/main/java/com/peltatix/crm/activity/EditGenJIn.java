/*
 * Hosts the screen where a user writes a follow-up record for a customer: typed text, an optional
 * recorded voice clip, a follow-up time, and an optional reminder with a repeat frequency, all
 * posted as one form when the toolbar's right button is pressed. Startup runs onCreate, then
 * initToolbar, which calls initViews, which calls initTextView to prefill the follow-up time with
 * the current minute. The customer id comes from the launching intent or from
 * ChooseCustomerActivity. Once it is known, addData fetches that customer's name, tag and earlier
 * records into the list. Bottom popup wheels write the picked date, hour and minute into shared
 * string fields, and each confirm button reads them back from there. The recorder and the player
 * both use the static AudioRecordFunc.currentPath as the clip location.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.EditGenJinJiLuListAdapter;
import com.peltatix.crm.bean.DateModel;
import com.peltatix.crm.bean.FragmentRecordDataEntity;
import com.peltatix.crm.bean.FrequencyModel;
import com.peltatix.crm.service.XmlParserHandler;
import com.peltatix.crm.utils.NetUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.voice.AudioRecordFunc;
import com.peltatix.crm.utils.voice.MediaManager;
import com.peltatix.crm.utils.voice.RecordButton;
import com.peltatix.crm.utils.voice.VoiceInterface;
import com.peltatix.crm.wheel.widget.OnWheelChangedListener;
import com.peltatix.crm.wheel.widget.WheelView;
import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

/**
 * Implements the adapter's UpdateUI callback so that a list row can ask this activity to reset its
 * voice icon through update.
 */
public class EditGenJIn extends BaseActivity implements EditGenJinJiLuListAdapter.UpdateUI {

    /**
     * Tapping this view stops playback; the view is only acted on while isPlaying is true.
     */
    private ImageView voiceAnima;
    /**
     * Holds the reminder time and frequency rows; the reminder checkbox shows and hides it.
     */
    private LinearLayout remindLayout;
    private TextView voiceText;
    private RelativeLayout chakanjilu_layout, xgj_layout;

    private ImageView icon_jilu;
    private TextView changeTag;
    /**
     * Starts as an empty adapter that onCreate also stores in stopAudio. addData replaces this
     * field with a filled adapter when records arrive.
     */
    private EditGenJinJiLuListAdapter adapter;

    private List<FragmentRecordDataEntity> fragmentRecordDataEntities;

    private ListView jilu_listView;
    /**
     * Customer the record belongs to. An empty value blocks submission, and a value set by the
     * intent locks the customer picker.
     */
    private String cu_id;
    /**
     * Bound once in onCreate and told to stop when the activity is destroyed or the user confirms
     * leaving.
     */
    private CustomerDetail.StopAudio stopAudio;
    private ImageView deleteYuYin;
    private EditText editContentEdit;
    private LinearLayout yuyinxiaoxiLayout;
    private CheckBox cbxIsRemind;
    private RelativeLayout mLabelFollowUpTime;
    private RelativeLayout mLabelRemindTime;
    private TextView tvFollowUpTime;
    private TextView tvRemindTime;
    private RelativeLayout mLabelRemindFrequency;
    private TextView tvRepetitionFrequency;
    /**
     * Recreated by initCurrentSystemDate on every call; the wheel listeners then set fields on it.
     */
    private Calendar calendar;
    /**
     * year through minute hold the current system time as numbers, split out by
     * initCurrentSystemDate and used to seed the wheel lists.
     */
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;

    /**
     * Label arrays shown by the popup wheels. A wheel's index maps straight into its array, so
     * each array must be rebuilt before its wheel is shown.
     */
    private String[] mHourDatas;
    private String[] mFollowDateDatas;
    private String[] mRemindDateDatas;
    private String[] mMinuteDatas;
    private String[] mFrequencyDatas;
    /**
     * The four mCurrent* strings hold the selection as display text. Confirm handlers join them in
     * the order year, date, hour, ":" and minute, so each wheel listener must keep its own piece
     * current.
     */
    private String mCurrentYear = "";
    private String mCurrentDate = "";
    private String mCurrentHour = "";
    private String mCurrentMinute = "";
    /**
     * Repeat frequency index sent to the server. It is the position picked in the frequency wheel,
     * kept as a string, with "0" for the first entry.
     */
    private String repeat = "0";
    private ArrayList<DateModel> dateList;
    private ArrayList<DateModel> hourList;
    private ArrayList<DateModel> minuteList;
    private DateModel dateModel;
    private OnChangeListener onChangeListener;
    private PopupWindow popupWindow;
    /**
     * Label of the picked frequency, copied into tvRepetitionFrequency only when the frequency
     * popup is confirmed.
     */
    private String mCurrentFrequency = "";
    /**
     * Preview text inside the date-time popup, rewritten by every wheel listener.
     */
    private TextView tvCurrentSelectedDateTime;
    private TextView tvFollowCustomerName;
    private RecordButton luyinBtn;
    /**
     * content, voice and is_remind are filled fresh from the views on each submit tap, just before
     * the form is built.
     */
    private String content;
    private String voice;
    private String is_remind;

    /**
     * Sends each tappable row to its popup by code: 10701 for follow-up time, 10702 for reminder
     * time, 10502 for repeat frequency.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tag_follow_up_time:

                    showPopWindow(10701);
                    break;
                case R.id.tag_remind_time:

                    showPopWindow(10702);
                    break;
                case R.id.tag_repetition_frequency:

                    showPopWindow(10502);
                    break;
                case R.id.tv_follow_customer_name:

                    // The customer may only be picked when the launching intent carried no cu_id.
                    // Otherwise a toast says the customer is locked.
                    if (!StringUtils.isValide(getIntent().getStringExtra("cu_id"))) {
                        Intent intent = new Intent(EditGenJIn.this, ChooseCustomerActivity.class);
                        // Request code 1412 is the one onActivityResult matches to read the chosen
                        // cu_id.
                        startActivityForResult(intent, 1412);
                    } else {
                        TipUtil.showToast(getContext(), "当前客户已被锁定", mToolbarHelper.getContentView());
                    }
                    break;
            }
        }
    };
    /**
     * remind_time and follow_time are the values TimeUtil.getLong returned for the picked times.
     * follow_time is prefilled in initTextView, so a follow-up time is present even if the picker
     * is never opened.
     */
    private String remind_time;
    private String follow_time;
    /**
     * Guards against duplicate submissions. It is cleared on entry and set back on every exit
     * path: a validation toast, a network error while the activity context exists, or any server
     * response.
     */
    private boolean netFinish = true;

    private View.OnClickListener rightBtnLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While a request is in flight, further taps fall through here and do nothing.
            if (netFinish) {

                netFinish = false;

//        编辑内容

                content = editContentEdit.getText().toString();
                // Path of the last recording. It is used together with voice_length, which is only
                // set when the recorder reports a clip that still exists.
                voice = AudioRecordFunc.currentPath;
                // The flag is always "1" or "0", so the later validity check on is_remind depends
                // only on the reminder time text.
                if (cbxIsRemind.isChecked()) {
                    is_remind = "1";
                } else {
                    is_remind = "0";
                }

                if (StringUtils.isValide(cu_id)) {
                    PostFormBuilder formBuilder = OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/WriteFollowUp");
                    formBuilder.addParams("cu_id", cu_id);

                    // A record needs text or a recorded clip; a follow-up time alone is refused
                    // with a toast.
                    if (StringUtils.isValide(content) || StringUtils.isValide(voice_length)) {

                        if (StringUtils.isValide(content)) {
                            formBuilder.addParams("content", content);
                        }
                        if (StringUtils.isValide(follow_time)) {
                            formBuilder.addParams("follow_time", follow_time);
                        }
                        // Reminder fields go out whenever the reminder time label has text, even
                        // if the box is unchecked; is_remind then carries "0".
                        if (StringUtils.isValide(is_remind) && StringUtils.isValide(tvRemindTime.getText().toString())) {
                            formBuilder.addParams("is_remind", is_remind);
                            // Recomputes the reminder value from the label text, replacing the one
                            // stored when the reminder popup was confirmed, and sends the current
                            // repeat index with it.
                            remind_time = TimeUtil.getLong(tvRemindTime.getText().toString());
                            formBuilder.addParams("remind_time", remind_time);
                            formBuilder.addParams("repeat", repeat);
                        }
                        // The clip is attached under a fixed file name, and only together with its
                        // length in seconds.
                        if (StringUtils.isValide(voice) && StringUtils.isValide(voice_length)) {
                            File file = new File(voice);
                            formBuilder.addFile("voice", "crm_voice.wav", file);
                            formBuilder.addParams("voice_length", voice_length);
                        }
                        formBuilder.build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // Callbacks can arrive after the activity has gone away, so work
                                // is skipped when there is no context. In that case netFinish
                                // stays false.
                                if (getContext() != null) {

                                    // Tells "no network" apart from "server unreachable" by
                                    // checking connectivity after the failure.
                                    if (NetUtil.getNetworkState(getApplicationContext()) == NetUtil.NETWORK_NONE) {
                                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                                    }

                                    netFinish = true;
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (getContext() != null) {
                                    // Unlocks submission before parsing, so a bad reply still lets
                                    // the user try again.
                                    netFinish = true;
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(response);
                                        // Any status other than 1 shows the server's msg and keeps
                                        // the screen open. Unparseable JSON lands in the catch
                                        // with a generic server-error toast.
                                        if (jsonObject.getIntValue("status") != 1) {
                                            TipUtil.showToast(EditGenJIn.this, jsonObject.getString("msg"), mToolbarHelper.getContentView());
                                            return;
                                        }
                                    } catch (Exception e) {
                                        Log.e("-----", "服务器错误");
                                        TipUtil.showToast(EditGenJIn.this, "服务器错误", mToolbarHelper.getContentView());
                                        return;
                                    }
                                    Toast.makeText(getContext(), "写跟进成功", Toast.LENGTH_SHORT).show();
                                    // The screen only closes after a confirmed success.
                                    finish();
                                }
                            }
                        });
                    } else {
                        TipUtil.showToast(EditGenJIn.this, "跟进内容和录音不能同时为空！", mToolbarHelper.getContentView());
                        netFinish = true;
                    }
                } else {
                    TipUtil.showToast(EditGenJIn.this, "请先选择跟进客户！！", mToolbarHelper.getContentView());
                    netFinish = true;
                }
            }
        }
    };


    /**
     * Only makes the voice message row visible; it is not bound to any view in initViews.
     */
    private View.OnClickListener luyinLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            yuyinxiaoxiLayout.setVisibility(View.VISIBLE);

        }
    };
    /**
     * Hides the clip row, clears voice_length so the next submit skips the voice fields, and
     * deletes the recorded file if it is there.
     */
    private View.OnClickListener deleteYuyinLiseneer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            yuyinxiaoxiLayout.setVisibility(View.GONE);
            voice_length = null;
            File file = new File(AudioRecordFunc.currentPath);
            if (file.exists()) {
                file.delete();
            }
        }
    };
    /**
     * Bound to the tag label but does nothing on tap.
     */
    private View.OnClickListener tagLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Tracks whether the earlier-records list is shown; the records header toggles it along with
     * the list's visibility and arrow icon.
     */
    private boolean isExpand = false;

    private View.OnClickListener chakanjiluLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isExpand) {
                isExpand = false;
                jilu_listView.setVisibility(View.GONE);
                icon_jilu.setImageResource(R.mipmap.home_6_01_gengduo);
            } else {
                isExpand = true;
                icon_jilu.setImageResource(R.mipmap.btn_3_11zhankai);
                jilu_listView.setVisibility(View.VISIBLE);
            }
        }
    };
    private boolean isPlaying = false;


    /**
     * Toggles playback of the recorded clip. The first tap checks the static delete flag and that
     * the file exists, then starts the frame animation and the sound. A tap while playing stops
     * and releases the player and restores the static icon.
     */
    private View.OnClickListener voiceTextLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            File temFile = new File(AudioRecordFunc.currentPath);
            if (RecordButton.isDelete) {
                Toast.makeText(EditGenJIn.this, "录音已删除", Toast.LENGTH_LONG).show();
                return;
            }
            if (!temFile.exists()) {
                Toast.makeText(EditGenJIn.this, "录音文件不存在", Toast.LENGTH_LONG).show();
                return;
            }

            if (!isPlaying) {
                String path = AudioRecordFunc.currentPath;
                Log.e("------", "语音文件位置：" + path);
                if (StringUtils.isValide(path)) {

                    isPlaying = true;
                    voiceText.setBackgroundResource(R.drawable.frame_voice);
                    // The background must be the frame_voice drawable set just above, because it
                    // is cast to AnimationDrawable to start it.
                    AnimationDrawable anim = (AnimationDrawable) voiceText.getBackground();
                    anim.start();
                    MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback ends on its own, the static icon replaces the
                            // animation and isPlaying is cleared, so the next tap plays again.
                            voiceText.setBackgroundResource(R.mipmap.icon_3_12yuyin);

                            isPlaying = false;
                        }
                    });

                } else {
                    TipUtil.showToast(EditGenJIn.this, "播放文件不存在", mToolbarHelper.getContentView());
                }
            } else {
                MediaManager.stop();
                MediaManager.release();
                voiceText.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                isPlaying = false;

            }
        }
    };
    /**
     * Clip length in whole seconds as a string, or null when there is no usable clip. Submission
     * checks it to decide whether a clip exists.
     */
    private String voice_length;
    /**
     * Created lazily by createTipDialog and reused for every later back press.
     */
    private Dialog tipDialog = null;
    private View.OnClickListener animaLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                voiceText.setVisibility(View.VISIBLE);
                voiceAnima.setVisibility(View.GONE);
                // stopPlay casts voiceText's background to AnimationDrawable, so it must only run
                // while the animated background is set, which isPlaying guards.
                stopPlay();
                isPlaying = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, because initToolbar calls initViews, which
        // looks up the views.
        setContentView(R.layout.activity_edit_gen_jin);

        cu_id = getIntent().getStringExtra("cu_id");

        adapter = new EditGenJinJiLuListAdapter();
        stopAudio = adapter;
        initToolbar();
        // Records are fetched right away only when the intent supplied a customer; otherwise they
        // load after a customer is picked.
        if (StringUtils.isValide(cu_id)) {
            addData();
        }


    }

    /**
     * 初始化页面上部分视图
     */
    @Override
    public void initViews() {
        voiceAnima = (ImageView) findViewById(R.id.voice_annimation);
        remindLayout = (LinearLayout) findViewById(R.id.edit_gen_jin_remind);
        voiceText = (TextView) findViewById(R.id.voiceLength);
        icon_jilu = (ImageView) findViewById(R.id.icon4_gengduo);
        chakanjilu_layout = (RelativeLayout) findViewById(R.id.chakan_jilu);
        changeTag = (TextView) findViewById(R.id.changeTag_xgj);
        jilu_listView = (ListView) findViewById(R.id.genjinjilu_listview);
        deleteYuYin = (ImageView) findViewById(R.id.delete_yuyin);
        editContentEdit = (EditText) findViewById(R.id.edit_contentEdit);
        yuyinxiaoxiLayout = (LinearLayout) findViewById(R.id.yuyinxiaoxi_layout);

        cbxIsRemind = (CheckBox) findViewById(R.id.cbx_is_remind);

        mLabelFollowUpTime = (RelativeLayout) findViewById(R.id.tag_follow_up_time);
        mLabelRemindTime = (RelativeLayout) findViewById(R.id.tag_remind_time);
        tvFollowUpTime = (TextView) findViewById(R.id.tv_follow_up_time);
        tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
        mLabelRemindFrequency = (RelativeLayout) findViewById(R.id.tag_repetition_frequency);
        tvRepetitionFrequency = (TextView) findViewById(R.id.tv_repetition_frequency);

        tvFollowCustomerName = (TextView) findViewById(R.id.tv_follow_customer_name);
        luyinBtn = (RecordButton) findViewById(R.id.btn_luyin);
        // Each recording button gets its own AudioRecordFunc instance, while the clip path it
        // writes is the static currentPath read elsewhere in this screen.
        luyinBtn.setAudioRecord(new AudioRecordFunc());

        chakanjilu_layout.setOnClickListener(chakanjiluLisener);
        changeTag.setOnClickListener(tagLisener);
        deleteYuYin.setOnClickListener(deleteYuyinLiseneer);
        voiceText.setOnClickListener(voiceTextLisener);

        mLabelFollowUpTime.setOnClickListener(clickListener);
        mLabelRemindTime.setOnClickListener(clickListener);
        mLabelRemindFrequency.setOnClickListener(clickListener);
        tvFollowCustomerName.setOnClickListener(clickListener);
        // Runs when a recording ends. The clip row shows only if the clip was not discarded and
        // its file exists. The length is truncated to whole seconds, so 4.8 gives "4s" and
        // voice_length "4".
        luyinBtn.setVoiceCallback(new VoiceInterface.VocieCallback() {
            @Override
            public void onFinish(float length) {
                if (!RecordButton.isDelete && new File(AudioRecordFunc.currentPath).exists()) {
                    yuyinxiaoxiLayout.setVisibility(View.VISIBLE);
                    voiceText.setText((int) length + "s");
                    voice_length = (int) length + "";
                } else {
                    yuyinxiaoxiLayout.setVisibility(View.GONE);
                    voice_length = null;
                }
            }
        });

        // While a finger is on the text field, the parent is told not to take over the touch, so
        // the field can scroll inside a scrolling layout. ACTION_UP hands control back. Returning
        // false keeps the field's normal touch handling.
        editContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        cbxIsRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindLayout.setVisibility(View.VISIBLE);
                } else {
                    remindLayout.setVisibility(View.GONE);
                }
            }
        });

        voiceAnima.setOnClickListener(animaLisener);
        // Runs last in initViews, after tvFollowUpTime has been looked up, because it writes the
        // default follow-up time into that view.
        initTextView();
    }

    /**
     * Shows the current minute as the default follow-up time. For month 3, day 7, hour 9 and
     * minute 5, the date part "03月07日  " plus the weekday becomes "03/07  " plus the weekday after
     * "月" becomes "/" and the first "日" is dropped, followed by "09:05", with the year and "/" in
     * front.
     */
    private void initTextView() {
        initCurrentSystemDate();
        tvFollowUpTime.setText(mCurrentYear.replaceAll("年", "/") +
                mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") +
                mCurrentHour + ":" + mCurrentMinute);

        // Unlike the label, this passes the unreplaced strings with their Chinese markers and no
        // colon to TimeUtil.getLong.
        follow_time = TimeUtil.getLong(mCurrentYear + mCurrentDate + mCurrentHour + mCurrentMinute);


    }

    @Override
    public void initToolbar() {

        // Sets the title and back handling, and puts the submit action on the toolbar's right
        // button.
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("写跟进");
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setBackListner(backListner);
        mToolbarHelper.setRightButton("完成", rightBtnLisener);
        // View setup is started from here, so initViews depends on initToolbar being called.
        initViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio the adapter stored in onCreate is playing when the screen is destroyed.
        stopAudio.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored, so data is only read when the chooser returned
        // RESULT_OK.
        if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }
        switch (requestCode) {
            case 1412:
                // A picked customer replaces cu_id, so later submits use it, and its records are
                // loaded.
                cu_id = data.getStringExtra("cu_id");
                if (StringUtils.isValide(cu_id)) {
                    addData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求并显示当前客户的跟进记录列表
     */
    private void addData() {

        if (!StringUtils.isValide(cu_id)) {
            TipUtil.showToast(this, "请先选择要查看的记录的客户", mToolbarHelper.getContentView());
        } else {
            // Posts only cu_id. The reply is expected to hold a "customer" object and a "list"
            // array of earlier records.
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/WriteFollowUp")
                    .addParams("cu_id", cu_id)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (getContext() != null) {
                        TipUtil.showToast(EditGenJIn.this, "网络错误", mToolbarHelper.getContentView());
                    }
                }

                @Override
                public void onResponse(String response) {
                    List<FragmentRecordDataEntity> data = new ArrayList<FragmentRecordDataEntity>();
                    JSONObject jsonResult = JSON.parseObject(response);
                    JSONArray jsonArray = jsonResult.getJSONArray("list");
                    JSONObject customer = jsonResult.getJSONObject("customer");
                    // If either part is missing, the server's msg is shown and the list is left as
                    // it was.
                    if (customer == null || jsonArray == null) {
                        TipUtil.showToast(EditGenJIn.this, jsonResult.getString("msg"), mToolbarHelper.getContentView());
                        return;
                    }
                    if (StringUtils.isValide(customer.toString())) {
                        tvFollowCustomerName.setText(customer.getString("name"));
                        changeTag.setText(customer.getString("tag"));
                    }
                    // An empty list leaves the current adapter in place, so records shown for a
                    // previously picked customer stay visible.
                    if (jsonArray.size() != 0) {

                        for (int i = 0; i < jsonArray.size(); i++) {
                            FragmentRecordDataEntity entity = new FragmentRecordDataEntity();
                            JSONObject genjinObject = jsonArray.getJSONObject(i);
                            String follow_time = genjinObject.getString("follow_time");
                            String content = genjinObject.getString("content");
                            String voice = genjinObject.getString("voice");
                            String voice_length = genjinObject.getString("voice_length");
                            String remind_time = genjinObject.getString("remind_time");
                            String is_remind = genjinObject.getString("is_remind");
                            // Date, weekday and clock text are filled only when the timestamp is
                            // present, for both the follow-up and the reminder time.
                            if (StringUtils.isValide(follow_time)) {
                                entity.setRecordDate(TimeUtil.getRecordDate(follow_time));
                                entity.setRecordWeek(TimeUtil.getRecordWeek(follow_time));
                                entity.setRecordTime(TimeUtil.getRecordTime(follow_time));
                            }
                            if (StringUtils.isValide(remind_time)) {
                                entity.setRemindDate(TimeUtil.getRecordDate(remind_time));
                                entity.setRemindWeek(TimeUtil.getRecordWeek(remind_time));
                                entity.setRemindTime(TimeUtil.getRecordTime(remind_time));
                            }
                            entity.setRecordContent(content);
                            entity.setRecordVoiceLength(voice_length);
                            entity.setRecordVoice(voice);
                            // is_remind must be numeric here, because Integer.parseInt throws on
                            // null or non-digit text.
                            entity.setReminded(Integer.parseInt(is_remind));
                            data.add(entity);
                        }
                        if (getContext() != null) {
                            // The list adapter is replaced here, but stopAudio keeps pointing at
                            // the adapter made in onCreate.
                            adapter = new EditGenJinJiLuListAdapter(EditGenJIn.this, data);
                            jilu_listView.setAdapter(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops the player and the frame animation. It expects voiceText's background to still be the
     * AnimationDrawable set when playback started.
     */
    public void stopPlay() {
        MediaManager.stop();
        AnimationDrawable anim = (AnimationDrawable) voiceText.getBackground();
        anim.stop();
    }

    /**
     * Builds and shows a bottom popup for the given code. 10701 and 10702 use the date-hour-minute
     * wheels, for the follow-up and the reminder time. 10502 uses a single frequency wheel. An
     * open popup is dismissed first, so only one shows at a time.
     */
    private void showPopWindow(final int what) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = null;
        WheelView mRepetitionFrequencyView = null;
        Button btnCancel;
        Button btnConfirm;

        switch (what) {
            case 10701:
            case 10702:
                view = getLayoutInflater().inflate(R.layout.popup_date_timer_picker, null);
                btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
                // tvCurrentSelectedDateTime must be bound before initPopWindowData, which writes
                // the preview text into it.
                tvCurrentSelectedDateTime = (TextView) view.findViewById(R.id.tv_current_selected_date_time);
                WheelView mDatePickerView = (WheelView) view.findViewById(R.id.tag_date_picker);
                WheelView mHourPickerView = (WheelView) view.findViewById(R.id.tag_hour_picker);
                WheelView mMinutePickerView = (WheelView) view.findViewById(R.id.tag_minute_picker);

                initPopWindowData(what);

                // The follow-up wheel lists 366 days from 365 days ago up to today. Item 365 is
                // today, so it starts there. The reminder wheel lists days from today forward, so
                // it starts at item 0.
                if (what == 10701) {
                    mDatePickerView.addChangingListener(onFollowDaysChangedListener);
                    mDatePickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mFollowDateDatas));
                    mDatePickerView.setCurrentItem(365);
                } else {
                    mDatePickerView.addChangingListener(onDaysChangedListener);
                    mDatePickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mRemindDateDatas));
                    mDatePickerView.setCurrentItem(0);//默认选中当前时间
                }
                mHourPickerView.addChangingListener(onHoursChangedListener);
                mHourPickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mHourDatas));
                mMinutePickerView.addChangingListener(onMinsChangedListener);
                mMinutePickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mMinuteDatas));

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow-up time may not be later than now. The check uses the current
                        // time truncated to whole minutes in seconds: for 1,000,000,123,456 ms it
                        // is 1,000,000,123,456 / 1000 / 60 * 60 = 1,000,000,080, compared with the
                        // value TimeUtil.getLong returned.
                        if (what == 10701) {
                            String tempFollowTime = TimeUtil.getLong(mCurrentYear.replaceAll("年", "/") +
                                    mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") +
                                    mCurrentHour + ":" + mCurrentMinute);
                            if ((System.currentTimeMillis() / 1000 / 60 * 60) < Long.valueOf(tempFollowTime)) {
                                ToastUtil.showToast(getContext(), "选择的时间不合法,请重新选择");
                            } else {
                                tvFollowUpTime.setText(mCurrentYear.replaceAll("年", "/") +
                                        mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") + mCurrentHour + ":" + mCurrentMinute);
                                // On a valid pick the label and follow_time are updated and the
                                // popup closes. An invalid pick keeps the popup open with a toast.
                                popupWindow.dismiss();
                                follow_time = tempFollowTime;
                            }
                        } else if (what == 10702) {
                            String tempRemindTime = TimeUtil.getLong(mCurrentYear.replaceAll("年", "/") +
                                    mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") +
                                    mCurrentHour + ":" + mCurrentMinute);

                            // The reminder must be strictly in the future; a time equal to the
                            // current minute is refused.
                            if ((System.currentTimeMillis() / 1000 / 60 * 60) >= Long.valueOf(tempRemindTime)) {
                                ToastUtil.showToast(getContext(), "选择的时间不合法,请重新选择");
                            } else {

                                tvRemindTime.setText(mCurrentYear.replaceAll("年", "/") +
                                        mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") + mCurrentHour + ":" + mCurrentMinute);
                                popupWindow.dismiss();
                                remind_time = tempRemindTime;
                            }
                        }
                    }
                });
                break;
            case 10502:
                view = getLayoutInflater().inflate(R.layout.popup_company_information, null);
                mRepetitionFrequencyView = (WheelView) view.findViewById(R.id.tag_company_pop);
                btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

                // Reloads the frequency list every time the popup opens, which also resets the
                // selection to the first entry and repeat to "0".
                initRepetitionFrequencyData();
                mRepetitionFrequencyView.setViewAdapter(new ArrayWheelAdapter<>(this, mFrequencyDatas));

                mRepetitionFrequencyView.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // The wheel index becomes the repeat value sent with the reminder, so the
                        // order of entries in the asset file defines the values sent.
                        mCurrentFrequency = mFrequencyDatas[wheel.getCurrentItem()];
                        repeat = wheel.getCurrentItem() + "";

                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the label changes on confirm. repeat was already updated while
                        // scrolling, so a scrolled-then-canceled choice still changes repeat.
                        popupWindow.dismiss();
                        tvRepetitionFrequency.setText(mCurrentFrequency);

                    }
                });
                break;
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window while the popup is up; the dismiss listener restores full
        // opacity for every way the popup closes.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside, together with setOutsideTouchable,
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        popupWindow.setAnimationStyle(R.style.popwindowStyle);
        popupWindow.showAtLocation((View) $(R.id.label_edit_follow_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);    //显示位置
        popupWindow.update();
    }

    /**
     * Parses frequency_data.xml from assets with SAX through XmlParserHandler. The names become
     * the wheel labels, the first is preselected and repeat is reset to "0". If the list is null
     * or empty, the arrays are left as they were. Any failure is only printed.
     */
    private void initRepetitionFrequencyData() {
        AssetManager assets = getAssets();
        try {
            InputStream input = assets.open("frequency_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();    //获得SAX解析工厂
            SAXParser parser = spf.newSAXParser();    //获得SAX解析器
            XmlParserHandler handler = new XmlParserHandler();    //创建自定义的处理器
            parser.parse(input, handler);    //开始解析(参2:如何传值进去处理器)
            input.close();
            List<FrequencyModel> frequencyList = handler.getFrequencyList();
            if (frequencyList != null && !frequencyList.isEmpty()) {
                mCurrentFrequency = frequencyList.get(0).getName();
                repeat = "0";
                mFrequencyDatas = new String[frequencyList.size()];
                for (int i = 0; i < frequencyList.size(); i++) {
                    mFrequencyDatas[i] = frequencyList.get(i).getName();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the wheel arrays for a date-time popup, starting from a fresh read of the clock. The
     * date array depends on the code. The 24 hour and 60 minute entries are seeded with offsets
     * from the current hour and minute, and DateModel turns each offset into its label.
     */
    private void initPopWindowData(int what) {
        initCurrentSystemDate();

        tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);

        dateList = new ArrayList<>();
        hourList = new ArrayList<>();
        minuteList = new ArrayList<>();


        if (what == 10701) {
            // The 366-slot array is allocated once and overwritten on each open. Index i + 365
            // holds the day i days from today, so index 0 is 365 days ago and index 365 is today.
            if (mFollowDateDatas == null) {
                mFollowDateDatas = new String[366];
            }

            for (int i = -365; i < 1; i++) {
                mFollowDateDatas[i + 365] = TimeUtil.getTimeAtDaysFollow(i);
            }
        } else {

            // Builds 180 reminder days from today forward, with each entry carrying its day offset
            // i and the weekday value week + i for DateModel to turn into a label.
            for (int i = 0; i < 180; i++) {
                dateModel = new DateModel(year, month, i, (week + i));
                dateList.add(dateModel);
            }
            if (dateList.size() != 0) {
                mRemindDateDatas = new String[dateList.size()];
                for (int i = 0; i < dateList.size(); i++) {
                    dateModel = dateList.get(i);
                    mRemindDateDatas[i] = dateModel.getMonthDayWeek(dateList.get(i).getWeek());
                }
            }
        }

        for (int i = 0; i < 24; i++) {
            dateModel = new DateModel(hour + i, -1, true);
            hourList.add(dateModel);
        }

        for (int i = 0; i < 60; i++) {
            dateModel = new DateModel(-1, minute + i, false);
            minuteList.add(dateModel);
        }
        if (hourList.size() != 0) {
            mHourDatas = new String[hourList.size()];

            for (int i = 0; i < hourList.size(); i++) {
                dateModel = hourList.get(i);
                mHourDatas[i] = dateModel.getHourOfDay();
            }
        }

        if (minuteList.size() != 0) {
            mMinuteDatas = new String[minuteList.size()];
            for (int i = 0; i < minuteList.size(); i++) {
                dateModel = minuteList.get(i);
                mMinuteDatas[i] = dateModel.getCalendarMinute();
            }
        }
    }

    /**
     * Reads the clock into the numeric fields and the display strings. The month gets +1 because
     * Calendar months count from zero. The date string is "MM月dd日", two spaces, the weekday label
     * and two more spaces. Hour and minute are zero-padded to two digits.
     */
    private void initCurrentSystemDate() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        week = calendar.get(Calendar.DAY_OF_WEEK);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        mCurrentYear = year + "年";
        mCurrentDate = String.format("%02d", month) + "月" + String.format("%02d", day) + "日  " + getDayOfWeekCN(week) + "  ";
        mCurrentHour = String.format("%02d", hour);
        mCurrentMinute = String.format("%02d", minute);
    }

    @Override
    public void update(int position) {
        // Converts the adapter position into a child index by subtracting the first visible
        // position: position 7 with 5 first visible gives child 2. A row scrolled off screen has
        // no child, so nothing is done.
        View childAt = jilu_listView.getChildAt(position - jilu_listView.getFirstVisiblePosition());
        if (childAt == null) {
            return;
        }
        View luyinBtn = childAt.findViewById(R.id.recordVoiceTime_jilu_item);

        luyinBtn.setBackgroundResource(R.mipmap.icon_3_12yuyin);
    }

    /**
     * 日期
     */
    private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Picking a reminder day fills the year and date text from dateList and the label
            // array at the same index, and forwards the chosen DateModel's fields to
            // onChangeListener if one is set.
            calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
            mCurrentYear = dateList.get(wheel.getCurrentItem()).getYear() + "年";
            mCurrentDate = mRemindDateDatas[wheel.getCurrentItem()];

            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {
                onChangeListener.onChange(dateList.get(wheel.getCurrentItem()).getYear(),
                        dateList.get(wheel.getCurrentItem()).getMonth(),
                        dateList.get(wheel.getCurrentItem()).getDay(),
                        dateList.get(wheel.getCurrentItem()).getWeek());
            }
        }
    };
    /**
     * 日期及年份
     */
    private OnWheelChangedListener onFollowDaysChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // The year is worked out from the offset to today: item 365 is today, and item 0 is
            // 365 days back, which may fall in the previous year.
            Calendar picked = Calendar.getInstance();
            picked.add(Calendar.DATE, newValue - 365);
            mCurrentYear = picked.get(Calendar.YEAR) + "年";
            calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
            mCurrentDate = mFollowDateDatas[wheel.getCurrentItem()];

            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            // This forwarding reads dateList, which initPopWindowData fills only for the reminder
            // popup.
            if (onChangeListener != null) {
                onChangeListener.onChange(dateList.get(wheel.getCurrentItem()).getYear(),
                        dateList.get(wheel.getCurrentItem()).getMonth(),
                        dateList.get(wheel.getCurrentItem()).getDay(),
                        dateList.get(wheel.getCurrentItem()).getWeek());
            }
        }
    };
    /**
     * 时
     */
    private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The hour label's "时" suffix is stripped, so the preview and the confirm handlers
            // join a bare number before ":".
            calendar.set(Calendar.HOUR_OF_DAY, newValue);
            mCurrentHour = mHourDatas[wheel.getCurrentItem()].replaceAll("时", "");

            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {

                hourList.get(wheel.getCurrentItem()).getHour();
            }
        }
    };
    /**
     * 分
     */
    private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(Calendar.MINUTE, newValue);
            // Strips the "分" suffix from the minute label for the same joined display format.
            mCurrentMinute = mMinuteDatas[wheel.getCurrentItem()].replaceAll("分", "");

            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {
                minuteList.get(wheel.getCurrentItem()).getMinute();
            }
        }
    };

    /**
     * No caller in this class registers a listener; while it stays null, the wheel listeners only
     * update the text fields.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * dayOfWeek 的数值和中国的日历描述的对应关系为
     * 数值  1   2   3   4   5   6   7
     * 对应 周日 周一 周二 周三 周四 周五 周六
     */
    public String getDayOfWeekCN(int day_of_week) {
        String strReturn = null;
        switch (day_of_week) {
            case Calendar.SUNDAY:
                strReturn = "周日";
                break;
            case Calendar.MONDAY:
                strReturn = "周一";
                break;
            case Calendar.TUESDAY:
                strReturn = "周二";
                break;
            case Calendar.WEDNESDAY:
                strReturn = "周三";
                break;
            case Calendar.THURSDAY:
                strReturn = "周四";
                break;
            case Calendar.FRIDAY:
                strReturn = "周五";
                break;
            case Calendar.SATURDAY:
                strReturn = "周六";
                break;
            default:
                break;
        }
        return strReturn;
    }


    /**
     * The toolbar back arrow and the system back key both go through the same leave-without-saving
     * dialog.
     */
    private View.OnClickListener backListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTipDialog();
        }
    };

    @Override
    public void onBackPressed() {
        showTipDialog();
    }

    /**
     * Creates the dialog on first use and shows the same instance afterwards.
     */
    private void showTipDialog() {
        if (tipDialog != null) {
            tipDialog.show();
        } else {
            createTipDialog();
            tipDialog.show();
        }
    }

    /**
     * Reuses a generic two-button dialog layout. The first button becomes "退出", which stops audio
     * and closes the screen, and the other only dismisses. Outside touches do not dismiss it, so
     * leaving needs an explicit choice.
     */
    private void createTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            TextView tipContent = (TextView) view.findViewById(R.id.tipContent);
            tipContent.setText("尚未保存，是否退出编辑？");
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("退出");
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio.stop();
                    finish();
                }
            });
            tipDialog.setContentView(view);
            tipDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Receives year, month, day and week when a day is picked in the date wheel.
     */
    public interface OnChangeListener {
        void onChange(int year, int month, int day, int week);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking needs onResume and onPause reported in pairs, so each
        // lifecycle method forwards to MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
