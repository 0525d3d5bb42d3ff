/*
 * Shows one follow-up reminder fetched from the server by the "fo_id" intent extra, and lets the
 * user change its reminder time and repeat frequency or cancel it. onCreate reads the extras and
 * calls initToolbar, which calls initViews, which starts getDetail; its response fills the views
 * and stores oldRemindTime and oldRemindRepeat as the baseline for change detection. Two bottom
 * popups built by showPopWindow edit the time text and repeatId, and leaving by toolbar back or
 * system back posts any change through updateRemindTime, which finishes on success or offers a
 * retry dialog. A voice note, when present, is taken from the app cache or downloaded there, then
 * played through MediaManager with a frame animation.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.bean.DateModel;
import com.peltatix.crm.bean.FrequencyModel;
import com.peltatix.crm.entity.RemindDetailEntity;
import com.peltatix.crm.service.XmlParserHandler;
import com.peltatix.crm.utils.FileUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.voice.MediaManager;
import com.peltatix.crm.wheel.widget.OnWheelChangedListener;
import com.peltatix.crm.wheel.widget.WheelView;
import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

public class RemindDetail extends BaseActivity {
    /**
     * Name of the screen that opened this one, from the intent; only "RemindFragment" adds the
     * view-customer toolbar button.
     */
    private String resourcePage = null;
    /**
     * Calendar and its split fields are refilled with the current moment by initPwData each time
     * the time picker opens; month is stored 1-based there.
     */
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;
    /**
     * Rebuilt on every time-picker opening: 180 day entries, 24 hour entries and 60 minute
     * entries, each offset from the current values.
     */
    private ArrayList<DateModel> dateList;
    private ArrayList<DateModel> hourList;
    private ArrayList<DateModel> minuteList;
    /**
     * Scratch reference reused by every loop in initPwData; it holds no state between calls.
     */
    private DateModel dateModel;
    /**
     * Repeat code sent as the "repeat" parameter; parsed from the entity's repeat field, then
     * replaced by the frequency wheel index when the repeat popup is confirmed.
     */
    private int repeatId = 0;
    /**
     * Only one popup exists at a time; showPopWindow ignores calls while this one is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Optional external listener; only the day wheel reports values to it.
     */
    private OnChangeListener onChangeListener;
    /**
     * Reminder id from the intent; when it is null no detail request is made and entiy stays null.
     */
    private String fo_id;

    /**
     * Preview label inside the time popup, rebound on each inflate; initPwData and the three wheel
     * listeners write the combined selection into it.
     */
    private TextView tvCurrentSelectedDateTime;

    private RelativeLayout tag_remind_timeLayout;// 提醒时间
    private RelativeLayout tag_repeat_timeLayout;// 重复时间


    /**
     * Opens CustomerDetail for the reminder's customer; does nothing until getDetail has filled
     * entiy.
     */
    private View.OnClickListener rightBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (entiy != null) {
                Intent intent = new Intent(RemindDetail.this, CustomerDetail.class);
                intent.putExtra("cu_id", entiy.getCu_id());
                startActivity(intent);
            }
        }
    };
    private Button cancelRemindBtn;
    /**
     * Sends the cancel request for the reminder named by the intent's fo_id.
     */
    private View.OnClickListener cancelRemindBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelRemind(fo_id);
        }
    };

    /**
     * The extras must be read before initToolbar, because initToolbar checks resourcePage and the
     * initViews call it makes depends on fo_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail);
        resourcePage = getIntent().getStringExtra("resourcePage");
        fo_id = getIntent().getStringExtra("fo_id");
        Log.d("JPush", "foId : " + fo_id);
        initToolbar();
    }


    private TextView tvRemindTime; // 提醒时间
    private TextView tvRepetitionFrequency;// 重复频率
    private CheckBox showRemind;
    private LinearLayout remindLayout;

    /**
     * Binds the views, wires the checkbox and row listeners, and starts the detail request when an
     * id is present.
     */
    @Override
    public void initViews() {
        remindLayout = (LinearLayout) findViewById(R.id.remindLayout);
        showRemind = (CheckBox) findViewById(R.id.cbx_is_remind);
        // Checking the box shows the reminder settings and unchecking hides them; getDetail sets
        // the checked state, which also runs this listener.
        showRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    remindLayout.setVisibility(View.VISIBLE);
                } else {
                    remindLayout.setVisibility(View.GONE);
                }
            }
        });

        yuyin_layout = (FrameLayout) findViewById(R.id.yuyin_layout);
        voice_donghua = (Button) findViewById(R.id.donghuayuyin);
        name = (TextView) findViewById(R.id.tv_follow_customer_name);
        remindContent = (TextView) findViewById(R.id.remindDetail_content);
        key_word = (TextView) findViewById(R.id.changeTag_xgj);
        tag_remind_timeLayout = (RelativeLayout) findViewById(R.id.tag_remind_time);
        tag_repeat_timeLayout = (RelativeLayout) findViewById(R.id.tag_repeat_time);
        // The repeat row stays disabled until a reminder time exists, enabled either by getDetail
        // or by confirming a time in the picker.
        tag_repeat_timeLayout.setEnabled(false);
        voiceBtn = (TextView) findViewById(R.id.voiceBtn);
        cancelRemindBtn = (Button) findViewById(R.id.cancelRemindBtn);

        tag_repeat_timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(10502);
            }
        });
        // 10501 opens the date and time picker, 10502 the repeat-frequency picker, matching the
        // branches in showPopWindow.
        tag_remind_timeLayout.setOnClickListener(v -> showPopWindow(10501));
        cancelRemindBtn.setOnClickListener(cancelRemindBtnClick);

        tvRepetitionFrequency = (TextView) findViewById(R.id.tv_repea_time);

        tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
        tvFollowTime = (TextView) findViewById(R.id.tv_follow_up_time);
        if (fo_id != null) {
            getDetail(fo_id);
        }
    }

    /**
     * Posts fo_id, maps the "list" object of the JSON reply onto RemindDetailEntity, fills every
     * view, and records the baseline texts that the back handlers compare against.
     */
    private void getDetail(String fo_id) {
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/GetRemind")
                .addParams("fo_id", fo_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Each callback checks getContext() before touching the UI, so a reply
                        // arriving with no context does nothing.
                        if (getContext() != null) {
                            ToastUtil.showToast(getContext(), "网络错误");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (getContext() != null) {
                                // The reply must look like {"list": {...}}; the inner object is
                                // re-serialised and parsed again to bind it to the entity class.
                                JSONObject object = JSON.parseObject(response).getJSONObject("list");
                                entiy = JSON.parseObject(object.toJSONString(), RemindDetailEntity.class);
                                name.setText(entiy.getName());
                                key_word.setText(entiy.getKey_word());
                                remindContent.setText(entiy.getContent());
                                // Only is_remind "1" shows the cancel button and checks the box; a
                                // missing value throws here and lands in the outer catch with the
                                // server-error toast.
                                if (entiy.getIs_remind().equals("1")) {
                                    cancelRemindBtn.setVisibility(View.VISIBLE);
                                    showRemind.setChecked(true);
                                    Log.d("------", "show remindLayout");
                                } else {
                                    cancelRemindBtn.setVisibility(View.GONE);
                                    showRemind.setChecked(false);
                                    Log.d("------", "hide remindLayout");
                                }
                                // remind_time is a Unix time in seconds stored as a string; when
                                // it is empty the box is unchecked even if is_remind was "1", so
                                // leaving never saves.
                                if (StringUtils.isValide(entiy.getRemind_time())) {
                                    tvRemindTime.setText(StringUtils.getTimeDetail(Long.parseLong(entiy.getRemind_time())));
                                    //提醒时间不为空时设置重复按钮可用
                                    tag_repeat_timeLayout.setEnabled(true);
                                } else {
                                    showRemind.setChecked(false);
                                }
                                // The voice path is relative and is prefixed with the server base;
                                // the cached copy is looked up by the last path part as file name.
                                if (StringUtils.isValide(entiy.getVoice())) {
                                    yuyin_layout.setVisibility(View.VISIBLE);
                                    voiceBtn.setVisibility(View.VISIBLE);
                                    voiceBtn.setText(entiy.getVoice_length() + "s");
                                    voiceBtn.setOnClickListener(voicePlayBtn);

                                    voice_donghua.setText(entiy.getVoice_length() + "s");
                                    String str = entiy.getVoice();
                                    String downloadUrl = "http://203.0.113.10/crm2/" + str;
                                    String fileName = FileUtil.getFileName(str);
                                    String cachePath = FileUtil.getAppCache(getContext(), "voice");
                                    if (!FileUtil.checkFilePathExists(cachePath)) {
                                        FileUtil.createPath(cachePath);
                                    }
                                    // A cached file sets voicePath at once; otherwise voicePath is
                                    // set only when the download finishes, and tapping play before
                                    // that shows the playback-failure toast.
                                    if (FileUtil.checkFileExists(cachePath, fileName)) {
                                        Log.d("-------", "文件已存在");
                                        voicePath = new File(cachePath, fileName).getAbsolutePath();
                                    } else {
                                        downloadVoiceFaile(downloadUrl, fileName);
                                    }
                                } else {
                                    yuyin_layout.setVisibility(View.GONE);
                                }
                                // follow_time must be a numeric seconds string; anything else
                                // throws into the catch below, skipping the remaining steps.
                                tvFollowTime.setText(StringUtils.getTimeDetail(Long.parseLong(entiy.getFollow_time())));
                                // Baseline captured after tvRemindTime was set, so it equals the
                                // formatted server time, or the view's previous text when no time
                                // came back.
                                oldRemindTime = tvRemindTime.getText().toString();
                                // A non-numeric repeat throws before the switch, so
                                // oldRemindRepeat stays null and both back handlers then exit
                                // without saving.
                                repeatId = Integer.parseInt(entiy.getRepeat());

                                // A one-off reminder whose time has passed cannot be cancelled:
                                // with remind_time 1000 and now 2000 seconds, 1000 <= 2000 hides
                                // the button.
                                if (repeatId == 0 && StringUtils.isValide(entiy.getRemind_time())) {
                                    long nowTime = System.currentTimeMillis() / 1000;
                                    try {
                                        long remindTT = Long.parseLong(entiy.getRemind_time());
                                        if (remindTT <= nowTime) {
                                            cancelRemindBtn.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Maps the repeat code to its label (never, daily, weekly,
                                // monthly, every two months) and stores that label as the repeat
                                // baseline; unknown codes show the same label as "0".
                                switch (entiy.getRepeat()) {
                                    case "0":
                                        tvRepetitionFrequency.setText("永不");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                    case "1":
                                        tvRepetitionFrequency.setText("每天");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                    case "2":
                                        tvRepetitionFrequency.setText("每周");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                    case "3":
                                        tvRepetitionFrequency.setText("每月");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                    case "4":
                                        tvRepetitionFrequency.setText("每两月");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                    default:
                                        tvRepetitionFrequency.setText("永不");
                                        oldRemindRepeat = tvRepetitionFrequency.getText().toString();
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            // Any parse or format failure in the success path ends here, leaving
                            // whatever views were already filled.
                            ToastUtil.showToast(getContext(), "服务器错误");
                        }


                    }
                });
    }


    private TextView tvFollowTime;// 跟进时间

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("提醒详情");
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setBackListner(backListner);
        // The right button appears only when this screen was opened from the reminder list
        // fragment.
        if ("RemindFragment".equals(resourcePage)) {
            mToolbarHelper.setRightButton("查看客户", rightBtnClick);
        }
        // initViews runs from here rather than from onCreate, so every view binding happens inside
        // initToolbar.
        initViews();
    }

    @Override
    public void refresh() {
    }

    /**
     * Same exit decision as onBackPressed, but it also requires both the time and frequency texts
     * to be non-empty before it will save.
     */
    private View.OnClickListener backListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With reminders switched off the screen closes without saving, even after edits.
            if (!showRemind.isChecked()) {
                RemindDetail.this.onBackPressed();
            } else if (oldRemindRepeat != null && oldRemindTime != null &&
                    StringUtils.isValide(tvRemindTime.getText().toString()) &&
                    StringUtils.isValide(tvRepetitionFrequency.getText().toString())) {
                // A save is needed when either text differs from its baseline, e.g. baseline "每天"
                // and current "每周" triggers an update.
                if (!oldRemindRepeat.equals(tvRepetitionFrequency.getText().toString()) ||
                        !oldRemindTime.equals(tvRemindTime.getText().toString())) {
                    // TimeUtil.getLong turns the displayed time text back into the timestamp
                    // string the server expects.
                    String remind_time = TimeUtil.getLong(tvRemindTime.getText().toString());
                    String repeat = String.valueOf(repeatId);
                    // updateRemindTime finishes the activity itself on success, so onBackPressed
                    // is not called on this path.
                    updateRemindTime(fo_id, remind_time, repeat);
                } else {
                    RemindDetail.this.onBackPressed();
                }
            } else {
                RemindDetail.this.onBackPressed();
            }
        }
    };

    /**
     * System back follows the toolbar rule: close at once when reminders are off, when the
     * baseline never loaded, or when nothing changed; otherwise save first.
     */
    @Override
    public void onBackPressed() {
        if (!showRemind.isChecked()) {
            super.onBackPressed();
        } else if (oldRemindRepeat != null && oldRemindTime != null) {
            if (!oldRemindRepeat.equals(tvRepetitionFrequency.getText().toString()) ||
                    !oldRemindTime.equals(tvRemindTime.getText().toString())) {
                String remind_time = TimeUtil.getLong(tvRemindTime.getText().toString());
                String repeat = String.valueOf(repeatId);
                Log.d("----", "repeat>>: " + repeat);
                updateRemindTime(fo_id, remind_time, repeat);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Labels for the frequency wheel, read from the assets XML; the mCurrent fields hold the
     * current wheel selections as display strings.
     */
    private String[] mFrequencyDatas;
    private String mCurrentYear = "";
    private String mCurrentDate = "";

    private String[] mHourDatas;
    private String mCurrentHour = "";

    private String[] mMinuteDatas;
    private String mCurrentMinute = "";

    private String[] mdateDatas;

    private String mCurrentFrequency = "";
    /**
     * Texts captured after the detail loaded; comparing against them decides whether leaving needs
     * a save request.
     */
    private String oldRemindTime = null;
    private String oldRemindRepeat = null;

    /**
     * Builds a fresh popup of the kind given by what and shows it at the bottom of the screen,
     * dimming the activity until it is dismissed.
     */
    private void showPopWindow(int what) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View view = null;
            if (what == 10501) {// 提醒时间
                view = getLayoutInflater().inflate(R.layout.popup_date_timer_picker, null);
                Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
                tvCurrentSelectedDateTime = (TextView) view.findViewById(R.id.tv_current_selected_date_time);
                WheelView mDatePickerView = (WheelView) view.findViewById(R.id.tag_date_picker);
                WheelView mHourPickerView = (WheelView) view.findViewById(R.id.tag_hour_picker);
                WheelView mMinutePickerView = (WheelView) view.findViewById(R.id.tag_minute_picker);
                // Must run after the preview label is bound, because it writes to it, and before
                // the adapters are created, because it fills their arrays.
                initPwData();
                mDatePickerView.addChangingListener(onDaysChangedListener);
                mDatePickerView.setViewAdapter(new ArrayWheelAdapter<String>(this, mdateDatas));
                mHourPickerView.addChangingListener(onHoursChangedListener);
                mHourPickerView.setViewAdapter(new ArrayWheelAdapter<String>(this, mHourDatas));
                mMinutePickerView.addChangingListener(onMinsChangedListener);
                mMinutePickerView.setViewAdapter(new ArrayWheelAdapter<String>(this, mMinuteDatas));
                btnCancel.setOnClickListener(v -> popupWindow.dismiss());
                btnConfirm.setOnClickListener(v -> {
                    // Builds the display time from the parts: "YYYY年" becomes "YYYY/", "MM月DD日  周X
                    // " becomes "MM/DD  周X  ", then hour and minute joined by a colon.
                    String tempTime = mCurrentYear.replaceAll("年", "/") + mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") + mCurrentHour + ":" + mCurrentMinute;
                    String remind_time = TimeUtil.getLong(tempTime);
                    // Times not strictly in the future are refused: both sides are in seconds, so
                    // a choice equal to the current second is also rejected.
                    if (System.currentTimeMillis() / 1000 >= Long.valueOf(remind_time)) {
                        ToastUtil.showToast(getContext(), "选择的时间不合法,请重新选择");
                    } else {
                        popupWindow.dismiss();
                        // Only the display text changes here; the new time is sent to the server
                        // when the user leaves the screen.
                        tvRemindTime.setText(tempTime);
                        tag_repeat_timeLayout.setEnabled(true);
                    }

                });
            } else if (what == 10502) {// 重复时间
                view = getLayoutInflater().inflate(R.layout.popup_company_information, null);
                WheelView mRepetitionFrequencyView = (WheelView) view.findViewById(R.id.tag_company_pop);
                Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
                // Resets the selection to the first entry and position to 0, so confirming without
                // scrolling picks index 0.
                initRepetitionFrequencyData();
                mRepetitionFrequencyView.setViewAdapter(new ArrayWheelAdapter<String>(this, mFrequencyDatas));
                // Keeps the selected label and its index in step as the wheel moves.
                mRepetitionFrequencyView.addChangingListener((wheel, oldValue, newValue) -> {
                    mCurrentFrequency = mFrequencyDatas[wheel.getCurrentItem()];
                    position = wheel.getCurrentItem();
                });

                btnCancel.setOnClickListener(v -> popupWindow.dismiss());
                btnConfirm.setOnClickListener(v -> {
                    popupWindow.dismiss();
                    tvRepetitionFrequency.setText(mCurrentFrequency);
                    // The wheel index becomes the repeat code sent to the server.
                    repeatId = position;
                });
            }
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The activity window is dimmed to 50% while the popup shows; the dismiss listener
            // below restores full opacity.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 当弹出Popupwindow时，背景变半透明
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            popupWindow.setFocusable(true);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            // 设置PopupWindow背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams dismissParams = getWindow().getAttributes();
                dismissParams.alpha = 1f;
                getWindow().setAttributes(dismissParams);
            });
            popupWindow.setAnimationStyle(R.style.popwindowStyle);
            // Anchored to the two_layout_xgj view, at the bottom centre, full width.
            popupWindow.showAtLocation((View) $(R.id.two_layout_xgj), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.update();
        }
    }

    /**
     * Wheel index chosen in the repeat picker; initialised while repeatId is still 0 and reset to
     * 0 by initRepetitionFrequencyData.
     */
    int position = repeatId;

    /**
     * Captures the current moment and builds the wheel data: DateModel entries for 180 days, 24
     * hours and 60 minutes, offset from today, the current hour and the current minute, whose
     * label methods produce the strings.
     */
    private void initPwData() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        week = calendar.get(Calendar.DAY_OF_WEEK);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        mCurrentYear = year + "年";
        // Month and day are zero-padded, e.g. month 5 becomes "05"; the weekday name and trailing
        // spaces are part of the date label.
        mCurrentDate = String.format("%02d", month) + "月" + String.format("%02d", day) + "日  " + getDayOfWeekCN(week) + "  ";
        mCurrentHour = String.format("%02d", hour);
        mCurrentMinute = String.format("%02d", minute);

        tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
        dateList = new ArrayList<DateModel>();
        hourList = new ArrayList<DateModel>();
        minuteList = new ArrayList<DateModel>();
        for (int i = 0; i < 180; i++) {

            dateModel = new DateModel(year, month, i, week + i);
            dateList.add(dateModel);
        }

        for (int j = 0; j < 24; j++) {
            dateModel = new DateModel(hour + j, -1, true);
            hourList.add(dateModel);
        }

        for (int k = 0; k < 60; k++) {
            dateModel = new DateModel(-1, minute + k, false);
            minuteList.add(dateModel);
        }

        // The label arrays are filled only while null, so later openings keep the labels built on
        // the first one while the model lists are rebuilt.
        if (dateList.size() != 0 && mdateDatas == null) {
            mdateDatas = new String[dateList.size()];
            for (int i = 0; i < dateList.size(); i++) {

                dateModel = dateList.get(i);
                mdateDatas[i] = dateModel.getMonthDayWeek(dateList.get(i).getWeek());

            }
        }

        if (hourList.size() != 0 && mHourDatas == null) {
            mHourDatas = new String[hourList.size()];
            for (int j = 0; j < hourList.size(); j++) {

                dateModel = hourList.get(j);
                mHourDatas[j] = dateModel.getHourOfDay();

            }
        }

        if (minuteList.size() != 0 && mMinuteDatas == null) {
            mMinuteDatas = new String[minuteList.size()];
            for (int k = 0; k < minuteList.size(); k++) {

                dateModel = minuteList.get(k);
                mMinuteDatas[k] = dateModel.getCalendarMinute();

            }
        }

    }

    /**
     * Parses frequency_data.xml from assets with a SAX parser and XmlParserHandler, and copies
     * each parsed frequency name into the wheel's label array.
     */
    private void initRepetitionFrequencyData() {
        // 解析assets中的xml文件
        AssetManager asset = getAssets();
        try {
            InputStream in = asset.open("frequency_data.xml");
            // 创建xml解析器
            SAXParserFactory spf = SAXParserFactory.newInstance();

            SAXParser parser = spf.newSAXParser();


            XmlParserHandler handler = new XmlParserHandler();

            parser.parse(in, handler);
            in.close();
            List<FrequencyModel> frequencyList = handler.getFrequencyList();
            // An empty or missing list leaves mFrequencyDatas as it was, which is null on the
            // first opening.
            if (frequencyList != null && !frequencyList.isEmpty()) {
                mCurrentFrequency = frequencyList.get(0).getName();
                position = 0;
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
     * Updates the selected year from the day's model and the date label from the array, refreshes
     * the preview, then reports the model's year, month, day and week to the external listener.
     */
    private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
            mCurrentYear = dateList.get(wheel.getCurrentItem()).getYear() + "年";
            mCurrentDate = mdateDatas[wheel.getCurrentItem()];
            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {
                onChangeListener.onChange(dateList.get(wheel.getCurrentItem()).getYear(), dateList.get(wheel.getCurrentItem()).getMonth(),
                        dateList.get(wheel.getCurrentItem()).getDay(), dateList.get(wheel.getCurrentItem()).getWeek());
            }
        }
    };

    /**
     * Strips the "时" suffix from the hour label so the confirm step gets a bare two-digit hour.
     */
    private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(Calendar.HOUR_OF_DAY, newValue);
            mCurrentHour = mHourDatas[wheel.getCurrentItem()].replaceAll("时", "");
            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {
                hourList.get(wheel.getCurrentItem()).getHour();
            }
        }
    };

    /**
     * Strips the "分" suffix from the minute label, for the same reason as the hour wheel.
     */
    private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(Calendar.MINUTE, newValue);
            mCurrentMinute = mMinuteDatas[wheel.getCurrentItem()].replaceAll("分", "");
            tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
            if (onChangeListener != null) {
                minuteList.get(wheel.getCurrentItem()).getMinute();
            }
        }
    };


    /**
     * Callback for day-wheel changes, receiving the selected day's year, month, day and week
     * values.
     */
    public interface OnChangeListener {
        public void onChange(int year, int month, int day, int week);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Maps Calendar weekday constants (Sunday through Saturday) to Chinese names; any other value
     * returns null.
     */
    public String getDayOfWeekCN(int day_of_week) {
        String result = null;
        switch (day_of_week) {
            case Calendar.SUNDAY:
                result = "周日";
                break;
            case Calendar.MONDAY:
                result = "周一";
                break;
            case Calendar.TUESDAY:
                result = "周二";
                break;
            case Calendar.WEDNESDAY:
                result = "周三";
                break;
            case Calendar.THURSDAY:
                result = "周四";
                break;
            case Calendar.FRIDAY:
                result = "周五";
                break;
            case Calendar.SATURDAY:
                result = "周六";
                break;
        }
        return result;
    }

    /**
     * Retry dialog, created on first use and reused on later failures.
     */
    private Dialog tipDialog = null;

    private void showTipDialog() {
        if (tipDialog != null) {
            tipDialog.show();
        } else {
            createTipDialog();
            tipDialog.show();
        }
    }

    /**
     * Builds the save-failed dialog: the retry button posts the current time and repeat again, the
     * leave button closes without saving.
     */
    private void createTipDialog() {
        if (tipDialog == null) {
            tipDialog = new Dialog(mContext, R.style.myDialog);
            View view = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
            ((TextView) view.findViewById(R.id.tipContent)).setText("您修改的内容因网络原因未保存成功，确定离开本页面？");
            Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
            deleteBtn.setText("重新保存");
            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
            cancelBtn.setText("直接离开");
            cancelBtn.setOnClickListener(v -> {
                tipDialog.dismiss();
                finish();
            });
            deleteBtn.setOnClickListener(v -> {
                tipDialog.dismiss();
                String remind_time = TimeUtil.getLong(tvRemindTime.getText().toString());
                String repeat = String.valueOf(repeatId);
                updateRemindTime(fo_id, remind_time, repeat);
            });
            tipDialog.setContentView(view);
            // Outside touches do not close it, so the user must choose one of the two buttons.
            tipDialog.setCanceledOnTouchOutside(false);
        }

    }

    private boolean isEqual(String oldValue, String newValue) {
        return oldValue.equals(newValue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls are paired here and in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Guard flag that blocks a second cancel request while one is in flight; every callback path
     * sets it back to true.
     */
    private boolean finishCancel = true;

    /**
     * Posts the reminder id with type "2" and closes the screen when the reply's status is 1;
     * other statuses only toast the server's message.
     */
    private void cancelRemind(String fo_id) {
        if (finishCancel) {
            finishCancel = false;
            OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/UpdateIsRemind")
                    .addParams("fo_id", fo_id)
                    .addParams("type", "2")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            finishCancel = true;
                            if (getContext() != null) {
                                ToastUtil.showToast(getContext(), "网络错误");
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                finishCancel = true;
                                if (getContext() != null) {

                                    JSONObject root = JSON.parseObject(response);
                                    String msg = root.getString("msg");
                                    ToastUtil.showToast(getContext(), msg + "");
                                    int status = root.getIntValue("status");
                                    if (status == 1) {
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                finishCancel = true;
                                ToastUtil.showToast(getContext(), "服务器错误");
                            }
                        }
                    });

        }
    }

    private RemindDetailEntity entiy = null; //提醒详情实体类

    private TextView name;// 姓名
    private TextView remindContent; // 提醒内容
    private TextView key_word;
    private FrameLayout yuyin_layout;
    Button voice_donghua;


    /**
     * Guard flag that blocks overlapping save requests; each callback resets it.
     */
    private boolean finishUpdate = true;

    /**
     * Saves the reminder as enabled with the given time and repeat; when the time text is empty it
     * just finishes without a request.
     */
    private void updateRemindTime(String fo_id, String remindTime, String repeat) {
        if (finishUpdate) {
            if (!StringUtils.isValide(tvRemindTime.getText().toString())) {
                finishUpdate = true;
                finish();
            } else {
                finishUpdate = false;
                Log.e("-----", "修改提醒: " + fo_id);
                OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/SetRemind")
                        .addParams("fo_id", fo_id)
                        .addParams("is_remind", "1")
                        .addParams("remind_time", remindTime)
                        .addParams("repeat", repeat)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                finishUpdate = true;
                                if (getContext() != null) {
                                    ToastUtil.showToast(getContext(), "网络错误");
                                    // A network failure offers the retry dialog rather than
                                    // closing, so the edit is not silently lost.
                                    showTipDialog();
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    finishUpdate = true;
                                    if (getContext() != null) {
                                        JSONObject root = JSON.parseObject(response);
                                        ToastUtil.showToast(getContext(), root.getString("msg"));
                                        int status = root.getIntValue("status");
                                        // Status 1 closes the screen; any other status keeps it
                                        // open and offers the retry dialog.
                                        if (status != 1) {
                                            showTipDialog();
                                        } else {
                                            finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    // An unparsable reply toasts and keeps the screen open,
                                    // without the retry dialog.
                                    ToastUtil.showToast(getContext(), "解析服务器错误");
                                    finishUpdate = true;
                                }
                            }
                        });
            }
        }
    }

    TextView voiceBtn;
    /**
     * Local path of the voice file, set either from the cache check in getDetail or by a finished
     * download.
     */
    String voicePath = null;
    /**
     * Stops any current playback, then, if a file path exists, swaps the length label for the
     * animated button and starts playback; the completion callback stops the animation and
     * restores the label.
     */
    private View.OnClickListener voicePlayBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaManager.stop();
            MediaManager.release();
            if (!StringUtils.isValide(voicePath)) {
                ToastUtil.showToast(getContext(), "播放失败");
            } else {
                final AnimationDrawable anim = (AnimationDrawable) voice_donghua.getBackground();

                isPlaying = true;
                MediaManager.playSound(voicePath, mMediaPlayer -> {
                    anim.stop();
                    voice_donghua.setVisibility(View.GONE);
                    voiceBtn.setVisibility(View.VISIBLE);
                    isPlaying = false;
                });
                voiceBtn.setVisibility(View.GONE);
                voice_donghua.setVisibility(View.VISIBLE);
                // While playing, tapping the animated button stops playback through
                // voiceDonghuaBtn.
                voice_donghua.setOnClickListener(voiceDonghuaBtn);
                anim.start();
            }
        }
    };
    boolean isPlaying = false;

    /**
     * Downloads the voice file into the app's voice cache folder under fileName; success sets
     * voicePath, failure is only logged, so play then shows its failure toast.
     */
    private void downloadVoiceFaile(String url, String fileName) {
        if (!StringUtils.isValide(url)) {
            ToastUtil.showToast(getContext(), "下载语音文件出错");
        } else {
            String cachePath = FileUtil.getAppCache(getContext(), "voice");
            if (!FileUtil.checkFilePathExists(cachePath)) {
                FileUtil.createPath(cachePath);
            }
            OkHttpUtils.post().url(url)
                    .build()
                    .execute(new FileCallBack(cachePath, fileName) {
                        @Override
                        public void inProgress(float progress, long total) {
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Log.e("-----", "语音下载失败 :" + e.getMessage());
                        }

                        @Override
                        public void onResponse(File response) {
                            Log.d("------", "语音下载成功");
                            voicePath = response.getAbsolutePath();
                        }

                    });
        }
    }

    /**
     * Stops and releases playback and swaps the animated button back for the length label.
     */
    View.OnClickListener voiceDonghuaBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaManager.stop();
            MediaManager.release();
            isPlaying = false;
            voice_donghua.setVisibility(View.GONE);
            voiceBtn.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) voice_donghua.getBackground();
            anim.stop();
        }
    };

}
