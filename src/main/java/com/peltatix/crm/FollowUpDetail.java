/*
 * Shows one follow-up record chosen by the "fo_id" intent extra, plays its attached voice clip,
 * and lets the user finish, cancel or set its reminder. onCreate starts the detail request in
 * initData, then binds views through initToolbar and initViews. The response arrives later and
 * fills those views, picks a text layout or a voice-only layout, and sets needIntent and
 * remindStatus. The shared click listener reads needIntent and the countdown clock's stopped state
 * to decide between opening SetRemind and posting a reminder status change. Voice playback goes
 * through MediaManager, with downloaded clips cached in the app's "voice" cache folder and one
 * playing flag per label.
 */
package com.peltatix.crm;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.activity.BaseActivity;
import com.peltatix.crm.activity.SetRemind;
import com.peltatix.crm.entity.FollowUpEntity;
import com.peltatix.crm.utils.FileUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.voice.MediaManager;
import com.peltatix.crm.widgets.CustomerDigitalClock;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

/**
 * Implements ClockListener so the countdown clock bound in initViews can call stop and
 * remainFiveMinutes back on this activity.
 */
public class FollowUpDetail extends BaseActivity implements CustomerDigitalClock.ClockListener {

    TextView recordDate, recordContent, recordWeek, setTixing, notixing;
    TextView typeOneContent, typeOneLength, voiceLength;
    TextView remindWeek, remindDate, remindTime;
    LinearLayout typeOne;
    RelativeLayout typeTwo;
    RelativeLayout tixingLayout, remindLayout;
    /**
     * Countdown clock whose end time is set from residue_time when the record is pending; its
     * stopped state chooses both the button label and the update type.
     */
    CustomerDigitalClock tixingTime;
    ImageView iconClock;
    ImageView xiugaiBtn;
    /**
     * Follow-up id read from the launching intent; sent with the detail request, the status update
     * and both SetRemind launches.
     */
    private String fo_id;
    /**
     * Status code for the pending update request: "1" when the countdown has stopped and "2"
     * otherwise. It is kept in a field because the response callback reads it after the request
     * returns.
     */
    private String type;
    /**
     * Copy of the record's is_remind value from the last detail response; "1" is the pending state
     * that stop() and the button setup check.
     */
    String remindStatus;
    /**
     * True when the reminder button should open SetRemind instead of posting a status change. It
     * is set false only when the loaded record is pending, and set true for any other record or
     * after a successful update.
     */
    boolean needIntent = false;
    /**
     * Separate playing flags for the text layout's voice label and the voice-only label, so each
     * label's click toggles between starting and stopping its own clip.
     */
    boolean isPlaying = false, isPlayingOnlyVoice = false;
    /**
     * Parsed record from the last detail response; the voice click handlers read its voice path at
     * tap time, not at bind time.
     */
    FollowUpEntity followUpEntity;
    private AnimationDrawable anim;
    /**
     * File name of the clip being played, taken from the voice path and used as the cache key;
     * both labels overwrite it on each play tap.
     */
    String pictureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_detail);
        // With no extra, fo_id is null and initData returns without a request.
        fo_id = getIntent().getStringExtra("fo_id");
        // Calling initData before initToolbar works because the request completes asynchronously,
        // so initViews has bound the view fields by the time the response callback uses them.
        initData();
        initToolbar();
    }

    //图标按钮监听
    private View.OnClickListener setBtnClick = new View.OnClickListener() {
        // Shared by the edit icon and the reminder button; the clicked view's id picks the branch.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.xiugaiRemind:
                    // The edit icon opens SetRemind for this record whatever the reminder state.
                    Intent intentXiugai = new Intent(FollowUpDetail.this, SetRemind.class);
                    intentXiugai.putExtra("fo_id", fo_id);
                    startActivity(intentXiugai);
                    break;
                case R.id.set_remind:

                    // needIntent true means there is no pending reminder, so the button opens
                    // SetRemind to create one instead of calling the server.
                    if (needIntent) {
                        Intent intent = new Intent(FollowUpDetail.this, SetRemind.class);
                        intent.putExtra("fo_id", fo_id);
                        startActivity(intent);
                    } else {
                        // A stopped ticker sends "1" to mark the reminder done, and a running
                        // ticker sends "2" to cancel it. This matches the label chosen at load
                        // time, where a stopped ticker offers completion and a running one offers
                        // cancellation.
                        if (tixingTime.ismTickerStopped()) {
                            //将要完成
                            type = "1";
                        } else {
                            //将要取消
                            type = "2";
                        }
                        // Posts fo_id and type to the UpdateIsRemind endpoint; the reply is read
                        // as a JSON object with status and msg.
                        OkHttpUtils
                                .post()
                                .url("http://203.0.113.10/crm2/index.php/Home/Index/UpdateIsRemind")
                                .addParams("fo_id", fo_id)
                                .addParams("type", type)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A failed request only shows a toast; views and
                                        // needIntent keep their state, so the user can tap again.
                                        TipUtil.showToast(mContext, "网络错误", mToolbarHelper.getContentView());
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        JSONObject jsonResult = JSON.parseObject(response);
                                        // getIntValue gives 0 when status is missing, so such a
                                        // reply takes the failure branch and shows msg.
                                        int status = jsonResult.getIntValue("status");
                                        String msg = jsonResult.getString("msg");
                                        if (status == 1) {
                                            TipUtil.showToast(mContext, "设置状态成功", mToolbarHelper.getContentView());
                                            // A completed reminder stays visible but turns grey
                                            // with the done icon, while a cancelled one hides the
                                            // whole reminder block.
                                            if (type == "1") {
                                                //完成提醒
                                                iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                                                remindDate.setTextColor(Color.parseColor("#969696"));
                                                remindWeek.setTextColor(Color.parseColor("#969696"));
                                                remindTime.setTextColor(Color.parseColor("#969696"));
                                            } else {
                                                remindLayout.setVisibility(View.GONE);
                                            }

                                            // Neither outcome leaves a pending reminder. The
                                            // countdown area is replaced by the empty-state text,
                                            // and the button goes back to its set label.
                                            // needIntent becomes true so the next tap opens
                                            // SetRemind, and the edit icon is hidden.
                                            notixing.setVisibility(View.VISIBLE);
                                            tixingLayout.setVisibility(View.GONE);
                                            setTixing.setText("设置提醒");
                                            needIntent = true;
                                            xiugaiBtn.setVisibility(View.GONE);

                                        } else {
                                            TipUtil.showToast(mContext, msg, mToolbarHelper.getContentView());
                                        }
                                    }
                                });
                    }
                    break;
            }
        }
    };

    //初始化数据
    private void initData() {
        // Without a usable fo_id no request is made, and the layout stays as inflated.
        if (!StringUtils.isValide(fo_id)) return;
        OkHttpUtils.post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/FollowupDetail")
                .addParams("fo_id", fo_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        TipUtil.showToast(mContext, "网络错误", mToolbarHelper.getContentView());
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonResult = JSON.parseObject(response);

                        // The record sits under "list"; when it is missing the server's msg is
                        // shown and no views are filled.
                        JSONObject followUpObject = jsonResult.getJSONObject("list");
                        if (followUpObject == null) {
                            TipUtil.showToast(mContext, jsonResult.getString("msg"), mToolbarHelper.getContentView());
                            return;
                        }
                        // Turns the sub-object back into text and parses it into FollowUpEntity.
                        followUpEntity = JSON.parseObject(followUpObject.toJSONString(), FollowUpEntity.class);

                        String follow_time = followUpEntity.getFollow_time();
                        String remind_time = followUpEntity.getRemind_time();
                        remindStatus = followUpEntity.getIs_remind();
                        int itemType;
                        // The content decides the layout. Non-empty content uses the text layout
                        // with an optional voice label; otherwise the voice-only layout shows the
                        // follow time.
                        if (StringUtils.isValide(followUpEntity.getContent())) {
                            itemType = 0;
                        } else {
                            itemType = 1;
                        }
                        switch (itemType) {
                            case 0://文字内容
                                typeOne.setVisibility(View.VISIBLE);
                                typeTwo.setVisibility(View.GONE);
                                String content = followUpEntity.getContent();
                                typeOneContent.setText(content);//内容
                                // A voice_length of "0" means no clip and hides the label. Any
                                // other value is shown in seconds, for example "12" becomes "12s",
                                // and the label becomes a play/stop toggle.
                                if (!followUpEntity.getVoice_length().equals("0")) {
                                    typeOneLength.setText(followUpEntity.getVoice_length() + "s");

                                    typeOneLength.setOnClickListener((v -> {
                                        // While isPlaying is false a tap starts playback; while it
                                        // is true the tap stops and releases the player and
                                        // restores the idle icon.
                                        if (!isPlaying) {
                                            String str = followUpEntity.getVoice();
                                            // Because the cache key is the file name, a clip
                                            // downloaded once is played from disk on later taps.
                                            pictureName = FileUtil.getFileName(str);
                                            Log.i("------", "pictureName" + pictureName);
                                            // Voice paths are relative to the server base and are
                                            // joined by plain concatenation.
                                            String path = "http://203.0.113.10/crm2/" + str;
                                            String cachePath = FileUtil.getAppCache(FollowUpDetail.this, "voice");
                                            // Creates the cache folder on first use so the cache
                                            // check and the FileCallBack download have a folder to
                                            // work in.
                                            if (!FileUtil.checkFilePathExists(cachePath)) {
                                                FileUtil.createPath(cachePath);
                                            }
                                            if (FileUtil.checkFileExists(cachePath, pictureName)) {
                                                // The animated background runs while MediaManager
                                                // plays; the completion callback restores the static
                                                // icon and clears isPlaying.
                                                typeOneLength.setBackgroundResource(R.drawable.frame_voice);
                                                AnimationDrawable voiceAnim = (AnimationDrawable) typeOneLength.getBackground();
                                                voiceAnim.start();
                                                isPlaying = true;
                                                MediaManager.playSound(cachePath + pictureName, mp -> {
                                                    typeOneLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                    isPlaying = false;
                                                });
                                                Log.i("-----", "本地加载" + cachePath + pictureName);
                                            } else {
                                                // Downloads the clip into cachePath under
                                                // pictureName, then plays the saved file from the
                                                // returned File.
                                                OkHttpUtils.get().url(path).build().execute(new FileCallBack(cachePath, pictureName) {
                                                    @Override
                                                    public void inProgress(float progress, long total) {

                                                    }

                                                    @Override
                                                    public void onError(Call call, Exception e) {
                                                        // A download failure is only logged; isPlaying stays
                                                        // false, so a later tap tries again.
                                                        Log.e("-----", "onError :" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void onResponse(File response) {
                                                        typeOneLength.setBackgroundResource(R.drawable.frame_voice);
                                                        AnimationDrawable voiceAnim = (AnimationDrawable) typeOneLength.getBackground();
                                                        voiceAnim.start();
                                                        isPlaying = true;
                                                        MediaManager.playSound(response.getAbsolutePath(), mp -> {
                                                            typeOneLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                            isPlaying = false;
                                                        });
                                                        Log.i("-----", "网络加载" + response.getAbsolutePath());
                                                    }
                                                });
                                            }
                                        } else {
                                            // Stopping also releases the player, and the next play
                                            // starts again through MediaManager.playSound.
                                            MediaManager.stop();
                                            MediaManager.release();
                                            typeOneLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                            isPlaying = false;
                                        }
                                    }));
                                } else {
                                    typeOneLength.setVisibility(View.GONE);
                                }
                                break;
                            case 1:
                                typeOne.setVisibility(View.GONE);
                                // The voice-only layout shows the formatted follow time in place
                                // of text content.
                                typeTwo.setVisibility(View.VISIBLE);
                                //跟进时间
                                recordContent.setText(TimeUtil.getRecordTime(follow_time));
                                // Same toggle as the text layout, but tracked by
                                // isPlayingOnlyVoice so the two labels never share a playing flag.
                                if (!followUpEntity.getVoice_length().equals("0")) {
                                    voiceLength.setVisibility(View.VISIBLE);
                                    voiceLength.setText(followUpEntity.getVoice_length() + "s");
                                    voiceLength.setOnClickListener((v -> {
                                        if (!isPlayingOnlyVoice) {
                                            String str = followUpEntity.getVoice();
                                            pictureName = FileUtil.getFileName(str);
                                            Log.i("------", "pictureName" + pictureName);
                                            String path = "http://203.0.113.10/crm2/" + str;
                                            String cachePath = FileUtil.getAppCache(FollowUpDetail.this, "voice");
                                            if (!FileUtil.checkFilePathExists(cachePath)) {
                                                FileUtil.createPath(cachePath);
                                            }
                                            if (FileUtil.checkFileExists(cachePath, pictureName)) {
                                                voiceLength.setBackgroundResource(R.drawable.frame_voice);
                                                AnimationDrawable voiceAnim = (AnimationDrawable) voiceLength.getBackground();
                                                voiceAnim.start();
                                                isPlayingOnlyVoice = true;
                                                MediaManager.playSound(cachePath + pictureName, mp -> {
                                                    voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                    isPlayingOnlyVoice = false;
                                                });
                                                Log.i("-----", "本地加载" + cachePath + pictureName);
                                            } else {
                                                OkHttpUtils.get().url(path).build().execute(new FileCallBack(cachePath, pictureName) {
                                                    @Override
                                                    public void inProgress(float progress, long total) {

                                                    }

                                                    @Override
                                                    public void onError(Call call, Exception e) {
                                                        Log.e("-----", "onError :" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void onResponse(File response) {
                                                        voiceLength.setBackgroundResource(R.drawable.frame_voice);
                                                        AnimationDrawable voiceAnim = (AnimationDrawable) voiceLength.getBackground();
                                                        voiceAnim.start();
                                                        isPlayingOnlyVoice = true;
                                                        MediaManager.playSound(response.getAbsolutePath(), mp -> {
                                                            voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                            isPlayingOnlyVoice = false;
                                                        });
                                                        Log.i("-----", "网络加载" + response.getAbsolutePath());
                                                    }
                                                });
                                            }
                                        } else {
                                            MediaManager.stop();
                                            MediaManager.release();
                                            voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                            isPlayingOnlyVoice = false;
                                        }
                                    }));

                                } else {
                                    // With no clip, the voice-only layout shows just the follow
                                    // time.
                                    voiceLength.setVisibility(View.GONE);
                                    Log.d("--------", "没有语音");
                                }
                                break;
                        }

                        // The date and week labels are set only when the time helper returns a
                        // valid string; otherwise the layout keeps its default text and a debug
                        // line is logged.
                        if (StringUtils.isValide(TimeUtil.getRecordDate(follow_time))) {
                            recordDate.setText(TimeUtil.getRecordDate(follow_time));//记录日期
                        } else {
                            Log.d("------", "没有得到记录日期");
                        }

                        if (StringUtils.isValide(TimeUtil.getRecordWeek(follow_time))) {
                            recordWeek.setText(TimeUtil.getFollowUPWeek(follow_time));//记录周几
                        } else {
                            Log.d("------", "没有得到记录周几");
                        }
                        //提醒状态
                        if (followUpEntity.getIs_remind().equals("0")) {
                            // is_remind chooses the reminder block. "0" and unknown values hide
                            // it, "1" shows it in red with a running countdown, and "2" shows it
                            // in grey with the done icon.
                            remindLayout.setVisibility(View.GONE);
                        } else if (followUpEntity.getIs_remind().equals("1")) {
                            //待提醒
                            remindLayout.setVisibility(View.VISIBLE);
                            iconClock.setImageResource(R.mipmap.icon_5_01tixing);
                            // residue_time holds the seconds left and is turned into an absolute
                            // end time in milliseconds. For example, "90" gives now plus 90000 ms.
                            // A non-numeric value makes parseLong throw.
                            tixingTime.setEndTime(System.currentTimeMillis() + Long.parseLong(followUpEntity.getResidue_time()) * 1000);
                            remindDate.setTextColor(Color.parseColor("#FF5A5F"));
                            remindWeek.setTextColor(Color.parseColor("#FF5A5F"));
                            remindTime.setTextColor(Color.parseColor("#FF5A5F"));
                            // The remind date, week and time are filled only when the date part of
                            // remind_time is valid.
                            if (StringUtils.isValide(TimeUtil.getRecordDate(remind_time))) {
                                remindDate.setText(TimeUtil.getRecordDate(remind_time));
                                remindWeek.setText(TimeUtil.getRecordWeek(remind_time));
                                remindTime.setText(TimeUtil.getRecordTime(remind_time));
                            }
                        } else if (followUpEntity.getIs_remind().equals("2")) {
                            //已提醒
                            remindLayout.setVisibility(View.VISIBLE);
                            iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                            remindDate.setTextColor(Color.parseColor("#969696"));
                            remindWeek.setTextColor(Color.parseColor("#969696"));
                            remindTime.setTextColor(Color.parseColor("#969696"));
                            if (StringUtils.isValide(TimeUtil.getRecordDate(remind_time))) {
                                remindDate.setText(TimeUtil.getRecordDate(remind_time));
                                remindWeek.setText(TimeUtil.getRecordWeek(remind_time));
                                remindTime.setText(TimeUtil.getRecordTime(remind_time));
                            }
                        } else {
                            //无提醒
                            remindLayout.setVisibility(View.GONE);
                        }

                        // Sets up the button from remindStatus. A pending reminder shows the
                        // countdown, keeps needIntent false and shows the edit icon. Any other
                        // value shows the empty-state text and makes the button open SetRemind.
                        if (remindStatus.equals("1")) {
                            //待提醒状态
                            notixing.setVisibility(View.GONE);
                            tixingLayout.setVisibility(View.VISIBLE);
                            needIntent = false;
                            //设置提醒按钮状态
                            xiugaiBtn.setVisibility(View.VISIBLE);
                            // Right after setEndTime the ticker state decides the label: a stopped
                            // ticker offers completion and a running one offers cancellation,
                            // matching the type the click will send.
                            if (tixingTime.ismTickerStopped()) {
                                setTixing.setText("完成提醒");
                            } else {
                                setTixing.setText("取消提醒");
                            }

                        } else {
                            notixing.setVisibility(View.VISIBLE);
                            tixingLayout.setVisibility(View.GONE);
                            setTixing.setText("设置提醒");
                            //无提醒
                            needIntent = true;
                            xiugaiBtn.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void refresh() {

    }

    @Override
    public void initViews() {
        // Reached through initToolbar; binds every view field and attaches the shared listener to
        // the edit icon and the reminder button.
        xiugaiBtn = (ImageView) findViewById(R.id.xiugaiRemind);
        xiugaiBtn.setOnClickListener(setBtnClick);
        setTixing = (TextView) findViewById(R.id.set_remind);
        tixingLayout = (RelativeLayout) findViewById(R.id.txdjsLayout);
        notixing = (TextView) findViewById(R.id.notxdjs);
        tixingTime = (CustomerDigitalClock) findViewById(R.id.cutdownTime);
        // Registers this activity so the countdown clock can report back through stop().
        tixingTime.setClockListener(this);
        recordDate = (TextView) findViewById(R.id.recordDate);
        recordWeek = (TextView) findViewById(R.id.recordWeek);
        typeOne = (LinearLayout) findViewById(R.id.type_one);
        typeTwo = (RelativeLayout) findViewById(R.id.type_two);
        typeOneContent = (TextView) findViewById(R.id.record_data_item1_recordContent);
        typeOneLength = (TextView) findViewById(R.id.record_data_item1_voiceLength);
        recordContent = (TextView) findViewById(R.id.contentTime2);
        voiceLength = (TextView) findViewById(R.id.onlyvoice);
        remindWeek = (TextView) findViewById(R.id.record_data_item1_remindWeek);
        remindDate = (TextView) findViewById(R.id.record_data_item1_remindDate);
        remindTime = (TextView) findViewById(R.id.record_data_item1_remindTime);
        remindLayout = (RelativeLayout) findViewById(R.id.record_data_remindLayout);
        iconClock = (ImageView) findViewById(R.id.icon_clock_fragment_record_data);
        setTixing.setOnClickListener(setBtnClick);
    }

    @Override
    public void initToolbar() {
        // Back arrow and centred title; initViews runs last, so the content views exist only once
        // initToolbar has run.
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setTitle("跟进详情");
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases MediaManager so a clip does not keep playing after the activity is
        // gone.
        super.onDestroy();
        MediaManager.stop();
        MediaManager.release();

    }

    @Override
    public void onBackPressed() {
        // Releases playback on back press as well, before onDestroy runs.
        super.onBackPressed();
        MediaManager.stop();
        MediaManager.release();
    }

    @Override
    public void stop() {
        // When the clock calls back and the reminder is still pending, the label switches to the
        // completion text, matching the "1" type the next tap will send. The isValide check covers
        // a callback that arrives before the first response has set remindStatus.
        if (StringUtils.isValide(remindStatus) && remindStatus.equals("1")) {//待提醒状态
            setTixing.setText("完成提醒");
        }
    }

    @Override
    public void remainFiveMinutes() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent alongside the lifecycle calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
