/*
 * Binds a list of record entities to rows that show a date, weekday and time, optional text, an
 * optional voice clip and an optional reminder, and plays a row's clip when its length label is
 * tapped. getView reuses row views through ViewHolder and fills every widget from the entity at
 * the row's position. Clips play through the static MediaManager. A clip is read from an app cache
 * folder when it is already there, and is otherwise downloaded into that folder with OkHttpUtils
 * first. All rows share lastPosition, isPlaying and pictureName, and the host context must
 * implement UpdateUI so that a row whose clip was stopped can be redrawn.
 */
package com.peltatix.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.bean.FragmentRecordDataEntity;
import com.peltatix.crm.utils.FileUtil;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.voice.MediaManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * Implementing CustomerDetail.StopAudio lets the host screen halt any playing clip through stop().
 */
public class EditGenJinJiLuListAdapter extends BaseAdapter implements CustomerDetail.StopAudio{

    private LayoutInflater mInflater;
    Context context;
    List<FragmentRecordDataEntity> data;
    /**
     * This is the context passed to the constructor, cast to UpdateUI. It is called with the
     * position of the row whose clip was cut off when another row starts playing.
     */
    UpdateUI updateUI;
    public interface UpdateUI{
        void update(int position);
    }
    public EditGenJinJiLuListAdapter(){

    }
    /**
     * The context must implement UpdateUI, or the cast throws ClassCastException. The click
     * handler also casts it to Activity. data must be non-null here because its size is logged.
     */
    public EditGenJinJiLuListAdapter(Context context,List<FragmentRecordDataEntity> data){
        this.context=context;
        this.data=data;
        this.updateUI=(UpdateUI) context;
        mInflater=LayoutInflater.from(context);
        Log.d("------","size: "+data.size());
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception, although the constructor already
        // reads data.size().
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list is reordered.
        return position;
    }


    /**
     * This is shared by all rows and overwritten on each tap. The download callback is given the
     * name's value at the moment of the tap.
     */
    String pictureName;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows get their holder
        // back from the tag.
        if(convertView==null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.jilu_item, parent, false);
            holder.recordDate = (TextView) convertView.findViewById(R.id.recordDate_jilu_item);
            holder.recordWeek = (TextView) convertView.findViewById(R.id.recordWeekday_jilu_item);
            holder.recordTime = (TextView) convertView.findViewById(R.id.recordTime_jilu_item);
            holder.recordContent = (TextView) convertView.findViewById(R.id.recordContent_jilu_item);
            holder.recordVoiceTime = (TextView) convertView.findViewById(R.id.recordVoiceTime_jilu_item);
            holder.iconClock = (ImageView) convertView.findViewById(R.id.icon_clock_fragment_record_data);
            holder.remindDate = (TextView) convertView.findViewById(R.id.record_data_item2_remindDate);
            holder.remindWeek = (TextView) convertView.findViewById(R.id.record_data_item2_remindWeek);
            holder.remindTime = (TextView) convertView.findViewById(R.id.record_data_item2_remindTime);
            holder.remindLayout = (RelativeLayout) convertView.findViewById(R.id.record_data_itemw_remindLayout);
            convertView.setTag(holder);

        }else{
            holder =(ViewHolder) convertView.getTag();
        }

        // Every widget is set on every bind, because a recycled row still shows the values of the
        // item it held before.
        holder.recordDate.setText(data.get(position).getRecordDate());
        holder.recordWeek.setText(data.get(position).getRecordWeek());
        holder.recordTime.setText(data.get(position).getRecordTime());
        // The content view is hidden entirely when StringUtils.isValide rejects the text.
        if(StringUtils.isValide(data.get(position).getRecordContent())) {
            holder.recordContent.setVisibility(View.VISIBLE);
            holder.recordContent.setText(data.get(position).getRecordContent());
        }else{
            holder.recordContent.setVisibility(View.GONE);
        }

        // The length is compared as a string. For example "0" hides the label, and "12" shows
        // "12s".
        if(data.get(position).getRecordVoiceLength().equals("0")){
            holder.recordVoiceTime.setVisibility(View.GONE);
        }else{
            holder.recordVoiceTime.setVisibility(View.VISIBLE);
            holder.recordVoiceTime.setText(data.get(position).getRecordVoiceLength()+"s");
            // A new listener replaces the old one on each bind, so it captures this row's position
            // and holder.
            holder.recordVoiceTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isPlaying is one flag for the whole adapter. While any clip plays, a tap on
                    // any row's label takes the stop branch below.
                    if(!isPlaying) {
                        final String recordVoice = data.get(position).getRecordVoice();
                        // The file name from the stored path serves as the cache file name, both
                        // for the existence check and for the download target.
                        pictureName = FileUtil.getFileName(recordVoice);
                        Log.i("------","pictureName"+pictureName);
                        final String url = "http://203.0.113.10/crm2/" + recordVoice;
                        final String voicePath = FileUtil.getAppCache(context, "voice");
                        // The cache folder is created first, so that the later check and the
                        // download have a folder to use.
                        if (!FileUtil.checkFilePathExists(voicePath)) {
                            FileUtil.createPath(voicePath);
                        }

                        if (FileUtil.checkFileExists(voicePath, pictureName)) {
                            // A lastPosition of -1 means nothing has played yet. Replaying the
                            // same row skips the stop and the redraw.
                            if(lastPosition!=-1){
                                if(lastPosition!=position){
                                    MediaManager.stop();
                                    MediaManager.release();
                                    //更新界面UI
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI.update(lastPosition);
                                        }
                                    });

                                }
                            }

                            // The cast works only because frame_voice becomes an AnimationDrawable
                            // background. The animation runs until the completion callback swaps
                            // the static icon back in.
                            holder.recordVoiceTime.setBackgroundResource(R.drawable.frame_voice);
                            AnimationDrawable anim = (AnimationDrawable) holder.recordVoiceTime.getBackground();
                            anim.start();
                            isPlaying = true;
                            // When the clip ends, the static icon is restored and the flag is
                            // cleared, so the next tap plays again instead of stopping.
                            MediaManager.playSound(voicePath + pictureName, (mp)->{
                                holder.recordVoiceTime.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                isPlaying=false;
                            });
                            Log.i("-----", "本地加载" + voicePath + pictureName);
                            // Recording the row lets the next tap on a different row stop this
                            // clip and redraw this row.
                            lastPosition=position;

                        } else {
                            // On a cache miss, the clip is saved as voicePath plus pictureName and
                            // then played with the same steps. Later taps on this row find the
                            // file and take the local branch.
                            OkHttpUtils
                                    .get()
                                    .url(url)
                                    .build()
                                    .execute(new FileCallBack(voicePath, pictureName) {
                                        @Override
                                        public void inProgress(float progress, long total) {
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            // Errors are only logged. isPlaying stays false, so
                                            // another tap tries the download again.
                                            Log.e("-----", "onError :" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(final File response) {
                                            if(lastPosition!=-1){
                                                if(lastPosition!=position) {
                                                    MediaManager.stop();
                                                    MediaManager.release();
                                                    //更新界面UI
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateUI.update(lastPosition);
                                                        }
                                                    });
                                                }
                                            }

                                            holder.recordVoiceTime.setBackgroundResource(R.drawable.frame_voice);
                                            AnimationDrawable anim = (AnimationDrawable) holder.recordVoiceTime.getBackground();
                                            anim.start();
                                            isPlaying = true;
                                            MediaManager.playSound(response.getAbsolutePath(), (mp)->{
                                                holder.recordVoiceTime.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                                                isPlaying=false;
                                            });
                                            Log.i("-----", "网络加载" + response.getAbsolutePath());
                                            lastPosition=position;

                                        }
                                    });
                        }

                    }else{
                        // Stopping does not change lastPosition. Only the icon of the tapped row
                        // is reset here.
                        MediaManager.stop();
                        MediaManager.release();
                        holder.recordVoiceTime.setBackgroundResource(R.mipmap.icon_3_12yuyin);
                        isPlaying=false;
                    }
                }

            });


        }

        // The reminder block is shown only when a remind date passes StringUtils.isValide. Its
        // look then depends on the reminded code.
        if(StringUtils.isValide(data.get(position).getRemindDate())){
            holder.remindLayout.setVisibility(View.VISIBLE);
            // Code 2 and code 1 each pick their own clock icon and text color for the three
            // reminder fields. For example, a row with reminded equal to 1 gets icon_5_01tixing
            // and the color FF5A5F.
            if(data.get(position).getReminded()==2){
                holder.iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                holder.remindDate.setTextColor(Color.parseColor("#969696"));
                holder.remindWeek.setTextColor(Color.parseColor("#969696"));
                holder.remindTime.setTextColor(Color.parseColor("#969696"));
            }else if(data.get(position).getReminded()==1){
                holder.iconClock.setImageResource(R.mipmap.icon_5_01tixing);
                holder.remindDate.setTextColor(Color.parseColor("#FF5A5F"));
                holder.remindWeek.setTextColor(Color.parseColor("#FF5A5F"));
                holder.remindTime.setTextColor(Color.parseColor("#FF5A5F"));
            }else{
                holder.remindLayout.setVisibility(View.GONE);
            }
            holder.remindDate.setText(data.get(position).getRemindDate());
            holder.remindWeek.setText(data.get(position).getRemindWeek());
            holder.remindTime.setText(data.get(position).getRemindTime());

        }else{
            holder.remindLayout.setVisibility(View.GONE);
            Log.d("------","没有提醒");
        }
        return convertView;
    }

    /**
     * This caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView recordDate;
        public TextView recordWeek;
        public TextView recordTime;
        public TextView recordContent;
        public TextView recordVoiceTime;
        public RelativeLayout remindLayout;
        public ImageView iconClock;
        public TextView remindDate;
        public TextView remindWeek;
        public TextView remindTime;
    }

    /**
     * This holds the row whose clip played last. -1 means none.
     */
    int lastPosition=-1;
    boolean isPlaying=false;


    private AnimationDrawable anim;

    private int curPosition;

    private MediaPlayer player;

    @Override
    public void stop() {
        MediaManager.stop();
        MediaManager.release();
    }
}
