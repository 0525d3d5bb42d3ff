/*
 * Binds a list of follow-up records to swipeable list rows of two kinds, chosen by each record's
 * item type, and plays each record's voice clip when it is tapped. BaseSwipeAdapter asks
 * generateView for a new row of the right kind, then fillValues fills in the texts, the reminder
 * area, the swipe-surface click, the right-hand button and the voice button for a position. Voice
 * clips are read from an app cache folder, or downloaded into it first, and played through the
 * static MediaManager. lastPosition and lastItemType remember the last row that started playing,
 * so that starting another row or calling stop can halt playback and ask the fragment, through
 * ClickListener, to reset that row. finishFollowUp posts a reminder update and rewrites the local
 * record when the server reports success.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.RemindDetail;
import com.peltatix.crm.bean.FragmentRecordDataEntity;
import com.peltatix.crm.fragment.GenJInRecordFragment;
import com.peltatix.crm.utils.FileUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.voice.MediaManager;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * Implements CustomerDetail.StopAudio so that other code holding this adapter can halt voice
 * playback through stop().
 */
public class CeShiAdapter extends BaseSwipeAdapter implements CustomerDetail.StopAudio {
    private LayoutInflater mInflater;
    /**
     * Records shown in the list, one row per element; each element's getItemType picks the row
     * layout, and positions index straight into this list.
     */
    List<FragmentRecordDataEntity> data;
    /**
     * Position of the last row whose voice clip began playing, with -1 meaning none has played
     * yet; stop and the voice click handlers only ask the fragment to reset a row when this is not
     * -1.
     */
    int lastPosition = -1;
    /**
     * Row kind (0 or 1) of lastPosition, kept so updateUI can tell which fragment callback resets
     * that row.
     */
    int lastItemType;
    /**
     * Playing flag for type-0 rows; the first tap on a voice button starts playback and the next
     * tap stops it while this is true.
     */
    boolean isPlaying = false;
    /**
     * Playing flag for type-1 rows, kept apart from isPlaying, so a type-1 tap does not read the
     * type-0 state.
     */
    boolean isPlaying2 = false;
    Context context;
    private AnimationDrawable anim;
    /**
     * File name of the most recently tapped clip, taken from the record's voice path; it names
     * both the cached file that is checked and the file that a download is saved as.
     */
    String pictureName;
    /**
     * Fragment that hosts the list; it supplies the activity for runOnUiThread and is cast to
     * ClickListener in generateView.
     */
    GenJInRecordFragment genJInRecordFragment;
    /**
     * Fragment cast to ClickListener, set again on every generateView call and used by updateUI to
     * reset a row's look.
     */
    private ClickListener clickListener;
    private int curPosition;

    /**
     * Leaves data null, so getCount reports 0 and no row is built.
     */
    public CeShiAdapter() {
        super();
    }

    public CeShiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds the inflater from the context; no fragment is stored, so the ClickListener cast in
     * generateView receives a null reference.
     */
    public CeShiAdapter(Context context, List<FragmentRecordDataEntity> data) {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * When context is null no field is set and stop() runs; lastPosition is still -1 at that
     * point, so stop only stops and releases MediaManager without calling the fragment.
     */
    public CeShiAdapter(Context context, GenJInRecordFragment genJInRecordFragment, List<FragmentRecordDataEntity> data) {
        if (context == null) {
            stop();
        } else {
            this.context = context;
            this.genJInRecordFragment = genJInRecordFragment;
            this.data = data;
            mInflater = LayoutInflater.from(context);
        }
    }


    /**
     * return R.id.swipe_fragment_record
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id, so both row layouts must hold their SwipeLayout under
        // swipe_fragment_record for the lookups in generateView and fillValues to find it.
        return R.id.swipe_fragment_record;
    }

    /**
     * Called by BaseSwipeAdapter when it needs a new row view; it only inflates and wires the
     * swipe layout, while fillValues binds the data afterwards.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = null;
        // The kind comes from the record through getItemViewType, so type 0 inflates
        // fragment_record_data_item and type 1 inflates fragment_record_data_item2; any other
        // value matches neither case and returns a null view.
        final int type = this.getItemViewType(position);
        try {
            // The cast is repeated for each new row; a fragment that does not implement
            // ClickListener makes it throw again with a message naming the fragment, so the list
            // cannot be shown at all.
            clickListener = (ClickListener) genJInRecordFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(genJInRecordFragment + " must implements interface ClickListener");
        }
        switch (type) {
            case 0:
                v = mInflater.inflate(R.layout.fragment_record_data_item, null);

                //swipe  layout
                SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
                swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }
                });


                break;
            case 1:
                v = mInflater.inflate(R.layout.fragment_record_data_item2, null);


                //swipe  layout
                SwipeLayout swipeLayout1 = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
                swipeLayout1.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                    }
                });


                break;
        }

        return v;
    }


    /**
     * Rebinds every widget for a position, including listeners, so a recycled row view takes on
     * the new record completely; notifyDataSetChanged in finishFollowUp relies on this to redraw
     * changed rows.
     */
    @Override
    public void fillValues(final int position, final View convertView) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                TextView recordDate = (TextView) convertView.findViewById(R.id.record_data_item1_recordDate);
                TextView recordWeek = (TextView) convertView.findViewById(R.id.record_data_item1_recordWeek);
                TextView recordContent = (TextView) convertView.findViewById(R.id.record_data_item1_recordContent);
                final TextView voiceLength = (TextView) convertView.findViewById(R.id.record_data_item1_voiceLength);
                final TextView remindWeek = (TextView) convertView.findViewById(R.id.record_data_item1_remindWeek);
                final TextView remindDate = (TextView) convertView.findViewById(R.id.record_data_item1_remindDate);
                final TextView remindTime = (TextView) convertView.findViewById(R.id.record_data_item1_remindTime);
                final RelativeLayout remindLayout = (RelativeLayout) convertView.findViewById(R.id.record_data_remindLayout);
                final ImageView iconClock = (ImageView) convertView.findViewById(R.id.icon_clock_fragment_record_data);
                // Copied into a final local so the voice click handlers can store the row kind in
                // lastItemType after this call returns.
                final int itemType = type;

                //swipe  layout
                SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
                //surfaceView
                swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //停止语音
                        stop();
                        //activity跳转
                        Intent intent = new Intent(context, RemindDetail.class);
                        // RemindDetail receives the follow-up id and a fixed page key naming this
                        // list as the screen that opened it.
                        intent.putExtra("fo_id", data.get(position).getFollowUpId());
                        intent.putExtra("resourcePage", "GenJinRecordFragment");
                        context.startActivity(intent);
                    }
                });



                //右画finishbtn
                if (data.get(position).getReminded() == 1) {
                    TextView tv = (TextView) convertView.findViewById(R.id.finishBtn);
                    tv.setText("完成提醒");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishFollowUp(tv, position);
                        }
                    });
                } else {
                    TextView tv = (TextView) convertView.findViewById(R.id.finishBtn);
                    tv.setText("添加提醒");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RemindDetail.class);
                            intent.putExtra("fo_id", data.get(position).getFollowUpId());
                            intent.putExtra("resourcePage", "GenJinRecordFragment");
                            context.startActivity(intent);
                        }
                    });
                }

                // Each text is set when isValide accepts it and cleared otherwise, so a recycled
                // row keeps no earlier record's text.
                if (StringUtils.isValide(data.get(position).getRecordContent())) {
                    String content = data.get(position).getRecordContent();
                    recordContent.setText("" + content);
                } else {
                    recordContent.setText("");
                }

                if (StringUtils.isValide(data.get(position).getRecordDate())) {
                    recordDate.setText(data.get(position).getRecordDate());
                } else {
                    recordDate.setText("");
                }

                if (StringUtils.isValide(data.get(position).getRecordWeek())) {
                    recordWeek.setText(data.get(position).getRecordWeek());
                } else {
                    recordWeek.setText("");
                }

                // The reminder block appears only when the record has a valid remind date and
                // reminded is 2 (#969696 text, icon_5_01tixing2) or 1 (#FF5A5F text,
                // icon_5_01tixing); with any other reminded value the inner else hides it again,
                // though the date, week and time texts are still written.
                if (StringUtils.isValide(data.get(position).getRemindDate())) {
                    remindLayout.setVisibility(View.VISIBLE);
                    if (data.get(position).getReminded() == 2) {
                        iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                        remindDate.setTextColor(Color.parseColor("#969696"));
                        remindWeek.setTextColor(Color.parseColor("#969696"));
                        remindTime.setTextColor(Color.parseColor("#969696"));
                    } else if (data.get(position).getReminded() == 1) {
                        iconClock.setImageResource(R.mipmap.icon_5_01tixing);
                        remindDate.setTextColor(Color.parseColor("#FF5A5F"));
                        remindWeek.setTextColor(Color.parseColor("#FF5A5F"));
                        remindTime.setTextColor(Color.parseColor("#FF5A5F"));
                    } else {
                        remindLayout.setVisibility(View.GONE);
                    }
                    remindDate.setText(data.get(position).getRemindDate());
                    remindWeek.setText(data.get(position).getRemindWeek());
                    remindTime.setText(data.get(position).getRemindTime());
                } else {
                    remindLayout.setVisibility(View.GONE);
                }

                // A length of "0" hides the voice button; any other value is shown with an "s"
                // suffix, for example "12" becomes "12s".
                if (!data.get(position).getRecordVoiceLength().equals("0")) {
                    voiceLength.setVisibility(View.VISIBLE);
                    voiceLength.setText(data.get(position).getRecordVoiceLength() + "s");
                    voiceLength.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While isPlaying is false the tap starts this row's clip; while it is
                            // true the tap stops whatever MediaManager is playing.
                            if (!isPlaying) {
                                String recordVoice = data.get(position).getRecordVoice();
                                pictureName = FileUtil.getFileName(recordVoice);
                                Log.i("------", "pictureName" + pictureName);
                                // The download address is the server prefix plus the record's
                                // relative voice path, while the cache copy is looked up by the
                                // file name alone.
                                String url = "http://203.0.113.10/crm2/" + recordVoice;
                                String localPath = FileUtil.getAppCache(context, "voice");
                                // The voice cache folder is created on first use, so the check for
                                // a cached file and the download below both have a folder to work
                                // in.
                                if (!FileUtil.checkFilePathExists(localPath)) {
                                    FileUtil.createPath(localPath);
                                }
                                if (FileUtil.checkFileExists(localPath, pictureName)) {
                                    // A different row played last, so the player is stopped and
                                    // released and the fragment is asked to reset that row's look
                                    // before this one starts; tapping the same row again skips the
                                    // reset and replays the clip.
                                    if (lastPosition != -1 && lastPosition != position) {
                                        MediaManager.stop();
                                        MediaManager.release();
                                        //更新fragment UI
                                        genJInRecordFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateUI(lastItemType, lastPosition);
                                            }
                                        });
                                    }
                                    // The animated frame_voice background is started while the
                                    // clip plays, and the completion callback below puts back the
                                    // still icon and clears isPlaying.
                                    voiceLength.setBackgroundResource(R.drawable.frame_voice);
                                    AnimationDrawable anim = (AnimationDrawable) voiceLength.getBackground();
                                    anim.start();
                                    isPlaying = true;
                                    MediaManager.playSound(localPath + pictureName, mp -> {
                                        voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                        isPlaying = false;
                                    });
                                    Log.i("-----", "本地加载" + localPath + pictureName);
                                    // Recorded after playback starts so a later tap on another row
                                    // or a stop() call knows which row to reset; for example,
                                    // after the type-0 row at position 3 plays, tapping position 7
                                    // calls updateUI(0, 3).
                                    lastPosition = position;
                                    lastItemType = itemType;

                                } else {
                                    // With no cached copy, the clip is downloaded into the cache
                                    // folder under pictureName and played from the saved file in
                                    // onResponse, so later taps find it locally; a failed download
                                    // is only logged and nothing plays.
                                    OkHttpUtils.get().url(url).build().execute(new FileCallBack(localPath, pictureName) {
                                        @Override
                                        public void inProgress(float progress, long total) {

                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            Log.e("-----", "onError :" + e.getMessage());

                                        }

                                        @Override
                                        public void onResponse(File response) {
                                            // Runs the same reset and start steps as the cached
                                            // path, but only after the download ends, using
                                            // lastPosition as it stands at that moment.
                                            if (lastPosition != -1 && lastPosition != position) {
                                                MediaManager.stop();
                                                MediaManager.release();
                                                //更新fragment UI
                                                genJInRecordFragment.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateUI(lastItemType, lastPosition);
                                                    }
                                                });
                                            }
                                            voiceLength.setBackgroundResource(R.drawable.frame_voice);
                                            AnimationDrawable anim = (AnimationDrawable) voiceLength.getBackground();
                                            anim.start();
                                            isPlaying = true;
                                            MediaManager.playSound(response.getAbsolutePath(), mp -> {
                                                voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                isPlaying = false;
                                            });
                                            Log.i("-----", "网络加载" + response.getAbsolutePath());
                                            lastPosition = position;
                                            lastItemType = itemType;

                                        }
                                    });
                                }
                            } else {
                                // Stopping resets only this row's icon and flag; lastPosition is
                                // kept, so a later stop() still asks the fragment to reset this
                                // row.
                                MediaManager.stop();
                                MediaManager.release();
                                voiceLength.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                isPlaying = false;
                            }
                        }
                    });
                } else {
                    voiceLength.setVisibility(View.GONE);
                }
                break;
            // Type-1 rows follow the same binding as type 0, but also show a bracketed record time
            // and use their own view ids and the isPlaying2 flag.
            case 1:
                TextView recordDate2 = (TextView) convertView.findViewById(R.id.record_data_item2_recordDate);
                TextView recordWeek2 = (TextView) convertView.findViewById(R.id.record_data_item2_recordWeek);
                TextView recordTime = (TextView) convertView.findViewById(R.id.record_data_item2_recordTime);
                final TextView voiceLength2 = (TextView) convertView.findViewById(R.id.record_data_item2_voiceLength);
                final TextView remindWeek2 = (TextView) convertView.findViewById(R.id.record_data_item2_remindWeek);
                final TextView remindDate2 = (TextView) convertView.findViewById(R.id.record_data_item2_remindDate);
                final TextView remindTime2 = (TextView) convertView.findViewById(R.id.record_data_item2_remindTime);
                final RelativeLayout remindLayout2 = (RelativeLayout) convertView.findViewById(R.id.record_data_itemw_remindLayout);
                final ImageView iconClock2 = (ImageView) convertView.findViewById(R.id.icon_clock_fragment_record_data);
                final int itemType2 = type;

                //swipe  layout
                SwipeLayout swipeLayout1 = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
                //surfaceView
                swipeLayout1.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //停止语音
                        stop();
                        //activity跳转
                        Intent intent = new Intent(context, RemindDetail.class);
                        intent.putExtra("fo_id", data.get(position).getFollowUpId());
                        intent.putExtra("resourcePage", "GenJinRecordFragment");
                        context.startActivity(intent);
                    }
                });



                //右画finishbtn
                if (data.get(position).getReminded() == 1) {
                    TextView tv = (TextView) convertView.findViewById(R.id.finishBtn);
                    tv.setText("完成提醒");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishFollowUp(tv, position);
                        }
                    });
                } else {
                    TextView tv = (TextView) convertView.findViewById(R.id.finishBtn);
                    tv.setText("添加提醒");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RemindDetail.class);
                            intent.putExtra("fo_id", data.get(position).getFollowUpId());
                            intent.putExtra("resourcePage", "GenJinRecordFragment");
                            context.startActivity(intent);
                        }
                    });
                }

                if (StringUtils.isValide(data.get(position).getRecordDate())) {
                    recordDate2.setText(data.get(position).getRecordDate());
                } else {
                    recordDate2.setText("");
                }

                if (StringUtils.isValide(data.get(position).getRecordWeek())) {
                    recordWeek2.setText(data.get(position).getRecordWeek());
                } else {
                    recordWeek2.setText("");
                }

                if (StringUtils.isValide(data.get(position).getRecordTime())) {
                    // A valid record time is wrapped in square brackets, for example 10:30 is
                    // shown as "[10:30]".
                    recordTime.setText("[" + data.get(position).getRecordTime() + "]");
                } else {
                    recordTime.setText("");
                }

                // Unlike type 0, the reminder block here is shown whenever reminded is 1 or 2,
                // even without a valid remind date; the date, week and time texts are only written
                // when the date is valid.
                if (data.get(position).getReminded() == 2) {
                    remindLayout2.setVisibility(View.VISIBLE);
                    iconClock2.setImageResource(R.mipmap.icon_5_01tixing2);
                    remindDate2.setTextColor(Color.parseColor("#969696"));
                    remindWeek2.setTextColor(Color.parseColor("#969696"));
                    remindTime2.setTextColor(Color.parseColor("#969696"));
                    if (StringUtils.isValide(data.get(position).getRemindDate())) {
                        remindDate2.setText(data.get(position).getRemindDate());
                        remindWeek2.setText(data.get(position).getRemindWeek());
                        remindTime2.setText(data.get(position).getRemindTime());

                    }
                } else if (data.get(position).getReminded() == 1) {
                    remindLayout2.setVisibility(View.VISIBLE);
                    iconClock2.setImageResource(R.mipmap.icon_5_01tixing);
                    remindDate2.setTextColor(Color.parseColor("#FF5A5F"));
                    remindWeek2.setTextColor(Color.parseColor("#FF5A5F"));
                    remindTime2.setTextColor(Color.parseColor("#FF5A5F"));
                    if (StringUtils.isValide(data.get(position).getRemindDate())) {
                        remindDate2.setText(data.get(position).getRemindDate());
                        remindWeek2.setText(data.get(position).getRemindWeek());
                        remindTime2.setText(data.get(position).getRemindTime());
                    }
                } else {
                    remindLayout2.setVisibility(View.GONE);
                }


                if (!data.get(position).getRecordVoiceLength().equals("0")) {
                    voiceLength2.setVisibility(View.VISIBLE);
                    voiceLength2.setText(data.get(position).getRecordVoiceLength() + "s");
                    voiceLength2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same play/stop toggle as type 0, keyed on isPlaying2, while
                            // lastPosition, lastItemType, pictureName and MediaManager are shared
                            // with type-0 rows; so starting a type-1 clip at another position
                            // stops a type-0 clip and resets its row through updateUI(0, ...).
                            if (!isPlaying2) {
                                String recordVoice = data.get(position).getRecordVoice();
                                pictureName = FileUtil.getFileName(recordVoice);
                                Log.i("------", "pictureName" + pictureName);
                                String url = "http://203.0.113.10/crm2/" + recordVoice;
                                String localPath = FileUtil.getAppCache(context, "voice");
                                if (!FileUtil.checkFilePathExists(localPath)) {
                                    FileUtil.createPath(localPath);
                                }
                                if (FileUtil.checkFileExists(localPath, pictureName)) {
                                    if (lastPosition != -1 && lastPosition != position) {
                                        MediaManager.stop();
                                        MediaManager.release();
                                        //更新fragment UI
                                        genJInRecordFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateUI(lastItemType, lastPosition);

                                            }
                                        });
                                    }
                                    voiceLength2.setBackgroundResource(R.drawable.frame_voice);
                                    AnimationDrawable anim = (AnimationDrawable) voiceLength2.getBackground();
                                    anim.start();
                                    isPlaying2 = true;
                                    MediaManager.playSound(localPath + pictureName, mp -> {
                                        voiceLength2.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                        isPlaying2 = false;
                                    });
                                    Log.i("-----", "本地加载" + localPath + pictureName);
                                    lastPosition = position;
                                    lastItemType = itemType2;

                                } else {
                                    OkHttpUtils.get().url(url).build().execute(new FileCallBack(localPath, pictureName) {
                                        @Override
                                        public void inProgress(float progress, long total) {

                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            Log.e("-----", "onError :" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(File response) {
                                            // Checked once the download has finished, so a row
                                            // started during the download is the one that gets
                                            // reset.
                                            if (lastPosition != -1 && lastPosition != position) {
                                                MediaManager.stop();
                                                MediaManager.release();
                                                //更新fragment UI
                                                genJInRecordFragment.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateUI(lastItemType, lastPosition);
                                                    }
                                                });

                                            }
                                            voiceLength2.setBackgroundResource(R.drawable.frame_voice);
                                            AnimationDrawable anim = (AnimationDrawable) voiceLength2.getBackground();
                                            anim.start();
                                            isPlaying2 = true;
                                            MediaManager.playSound(response.getAbsolutePath(), mp -> {
                                                voiceLength2.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                isPlaying2 = false;
                                            });
                                            Log.i("-----", "网络加载" + response.getAbsolutePath());
                                            lastPosition = position;
                                            lastItemType = itemType2;
                                        }
                                    });
                                }
                            } else {
                                // Stops the shared player and resets only this row's icon and the
                                // type-1 flag.
                                MediaManager.stop();
                                MediaManager.release();
                                voiceLength2.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                isPlaying2 = false;
                            }
                        }
                    });
                } else {
                    voiceLength2.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the constructors that store no data give an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id refers to whichever record currently sits at
        // that index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the record's own item type, which must be 0 or 1 to match getViewTypeCount; an
        // out-of-range position or null data falls back to the base class type.
        return (data != null && position < data.size()) ? data.get(position).getItemType() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, matching the two layouts inflated in generateView.
        return 2;
    }


    /**
     * Posts the follow-up id with type "1" to the reminder update endpoint; only a JSON reply
     * whose status is 1 changes local state, and any reply's msg is shown as a toast.
     */
    private void finishFollowUp(TextView tv, int position) {
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/UpdateIsRemind")
                .addParams("fo_id", data.get(position).getFollowUpId())
                .addParams("type", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Toast failures are caught here so a connection error does not throw out of the
                // callback.
                try {
                    ToastUtil.showToast(context, "连接服务器失败");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = JSON.parseObject(response);
                    ToastUtil.showToast(context, "" + object.getString("msg"));
                    if (object.getIntValue("status") == 1) {
                        // Marks the record as reminded 2 so the next bind shows the #969696
                        // reminder look, and rewires this button to open RemindDetail with the
                        // follow-up id instead of finishing again.
                        data.get(position).setReminded(2);
                        tv.setText("添加提醒");
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, RemindDetail.class);
                                intent.putExtra("fo_id", data.get(position).getFollowUpId());
                                context.startActivity(intent);
                            }
                        });
                        // Redraws the visible rows through fillValues, which also rebinds the
                        // button from the new reminded value.
                        notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Implemented by the hosting fragment to put a row back to its idle look after its clip is
     * stopped; the two methods match row types 0 and 1.
     */
    public interface ClickListener {
        void updateUIHaveContent(int position);

        void updateUINoContent(int position);
    }


    /**
     * Routes a row reset to the ClickListener method for its kind: 0 calls updateUIHaveContent and
     * 1 calls updateUINoContent, with any other kind doing nothing; the parameters shadow the
     * fields of the same names.
     */
    final void updateUI(int lastItemType, int lastPosition) {
        switch (lastItemType) {
            case 0:
                clickListener.updateUIHaveContent(lastPosition);
                break;
            case 1:
                clickListener.updateUINoContent(lastPosition);
                break;
        }
    }


    /**
     * Resets the last played row through the fragment, when one exists, then stops and releases
     * the shared player; lastPosition is not cleared, so each later call resets that same row
     * again.
     */
    @Override
    public void stop() {
        if (lastPosition != -1) {
            updateUI(lastItemType, lastPosition);
        }
        MediaManager.stop();
        MediaManager.release();
    }
}
