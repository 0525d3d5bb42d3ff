/*
 * Binds a list of follow-up record entities to list rows, using one of two layouts for each row
 * according to the entity's item type. Type 0 rows show the record's content text, and type 1 rows
 * show a bracketed time in its place. getViewTypeCount and getItemViewType let the list hand back
 * a recycled view of the same type only, so getView can cast the stored tag to that type's holder.
 * Each bind rewrites, clears or hides every part of the row, because views are reused between
 * different records.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.bean.FragmentRecordDataEntity;
import com.peltatix.crm.utils.StringUtils;

import java.util.List;

public class FragmentRecordDataListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied. getCount reads its size on every call, so changes to the list
     * appear after notifyDataSetChanged.
     */
    private List<FragmentRecordDataEntity> data;

    /**
     * One listener instance is attached to the voice-length view of every row that has a voice
     * length.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Must cover every value getItemViewType can return, here 0 and 1, since the list keeps a
     * separate recycle pool for each type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The type comes from the entity. A null list or a position past the end falls back to
     * BaseAdapter's default of 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(data!=null&&position<data.size())
            return data.get(position).getItemType();
        else
            return super.getItemViewType(position);
    }

    /**
     * The inflater is obtained once here and reused for every row that getView creates.
     */
    public FragmentRecordDataListAdapter(Context context,List<FragmentRecordDataEntity> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list asks for no views.
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an entity when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type decides the layout and the holder class. A non-null convertView already carries
        // the matching holder tag, because the list only recycles views within the same type.
        int type=getItemViewType(position);
        switch (type){
            case 0:
                //有跟进记录内容

                HaveContentViewHolder holder1;
                // The child views are looked up once, when the row is inflated, and cached in the
                // holder through setTag, so later binds skip findViewById.
                if(convertView==null){
                    holder1=new HaveContentViewHolder();
                    convertView=mInflater.inflate(R.layout.fragment_record_data_item,parent,false);

                    holder1.recordDate= (TextView) convertView.findViewById(R.id.record_data_item1_recordDate);
                    holder1.recordWeek=(TextView)convertView.findViewById(R.id.record_data_item1_recordWeek);
                    holder1.recordContent=(TextView)convertView.findViewById(R.id.record_data_item1_recordContent);
                    holder1.voiceLength=(TextView)convertView.findViewById(R.id.record_data_item1_voiceLength);
                    holder1.remindWeek=(TextView)convertView.findViewById(R.id.record_data_item1_remindWeek);
                    holder1.remindDate=(TextView) convertView.findViewById(R.id.record_data_item1_remindDate);
                    holder1.remindTime=(TextView) convertView.findViewById(R.id.record_data_item1_remindTime);
                    holder1.remindLayout= (RelativeLayout) convertView.findViewById(R.id.record_data_remindLayout);
                    holder1.iconClock= (ImageView) convertView.findViewById(R.id.icon_clock_fragment_record_data);

                    convertView.setTag(holder1);
                }
                else{
                    holder1= (HaveContentViewHolder) convertView.getTag();
                }

                String content="";
                // The text is set only when both time and content are present, e.g. time "10:30"
                // and content "called" give "[10:30] called"; otherwise it is cleared, as are an
                // empty date and week, so a recycled row keeps no earlier record's text.
                if(StringUtils.isValide(data.get(position).getRecordContent())&&StringUtils.isValide(data.get(position).getRecordTime())) {
                   content="["+data.get(position).getRecordTime()+"] "+data.get(position).getRecordContent();
                    holder1.recordContent.setText(""+content);
                }else{
                    holder1.recordContent.setText("");
                    Log.d("------","没有得到记录内容或时间");
                }
                if(StringUtils.isValide(data.get(position).getRecordDate())){
                    holder1.recordDate.setText(data.get(position).getRecordDate());
                }else{
                    holder1.recordDate.setText("");
                    Log.d("------","没有得到记录日期");
                }
                if(StringUtils.isValide(data.get(position).getRecordWeek())){
                    holder1.recordWeek.setText(data.get(position).getRecordWeek());
                }else{
                    holder1.recordWeek.setText("");
                    Log.d("------","没有得到记录周几");
                }
                // A reminder date makes the layout visible first, so a row hidden on an earlier
                // bind shows again. getReminded() then picks the look: 2 sets the second clock
                // icon and #969696 text, 1 sets the first icon and #FF5A5F text, and any other
                // value hides the layout again.
                if(StringUtils.isValide(data.get(position).getRemindDate())){
                //提醒
                    holder1.remindLayout.setVisibility(View.VISIBLE);
                    if(data.get(position).getReminded()==2){
                        //提醒已经过时了
                        holder1.iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                        holder1.remindDate.setTextColor(Color.parseColor("#969696"));
                        holder1.remindWeek.setTextColor(Color.parseColor("#969696"));
                        holder1.remindTime.setTextColor(Color.parseColor("#969696"));
                    }else if(data.get(position).getReminded()==1){
                        //提醒没有过时
                        holder1.iconClock.setImageResource(R.mipmap.icon_5_01tixing);
                        holder1.remindDate.setTextColor(Color.parseColor("#FF5A5F"));
                        holder1.remindWeek.setTextColor(Color.parseColor("#FF5A5F"));
                        holder1.remindTime.setTextColor(Color.parseColor("#FF5A5F"));
                    }else{
                        holder1.remindLayout.setVisibility(View.GONE);
                    }
                    // The three texts are set whenever a reminder date exists, including when the
                    // layout was just hidden above.
                    holder1.remindDate .setText( data.get(position).getRemindDate());
                    holder1.remindWeek .setText( data.get(position).getRemindWeek());
                    holder1.remindTime .setText( data.get(position).getRemindTime());

                }else{
                    // With no reminder date the whole block is hidden, so its icon, colours and
                    // texts are left as they were.
                    holder1.remindLayout.setVisibility(View.GONE);
                    Log.d("------","没有提醒");

                }
                // With a value, the view is shown with the text and the shared listener. Without
                // one it is only hidden, and its old text and listener are overwritten on a later
                // bind that has a value.
                if(StringUtils.isValide(data.get(position).getRecordVoiceLength())){
                    holder1.voiceLength.setVisibility(View.VISIBLE);
                    holder1.voiceLength.setText(data.get(position).getRecordVoiceLength());
                    holder1.voiceLength.setOnClickListener(clickListener);
                }else{//没有语音
                    holder1.voiceLength .setVisibility(View.GONE );
                    Log.d("--------","没有语音");
                }

                break;
            // Same holder pattern as type 0, but with the second layout and its own view ids.
            case 1:
                //没有跟进记录内容

                NotContentViewHolder holder2;
            // Views are cached once per inflated row, exactly as in the type 0 branch.
            if(convertView==null){
                holder2=new NotContentViewHolder();
                convertView=mInflater.inflate(R.layout.fragment_record_data_item2,parent,false);

                holder2.recordDate=(TextView)convertView.findViewById(R.id.record_data_item2_recordDate);
                holder2.recordWeek= (TextView) convertView.findViewById(R.id.record_data_item2_recordWeek);
                holder2.recordTime= (TextView) convertView.findViewById(R.id.record_data_item2_recordTime);
                holder2.voiceLength=(TextView) convertView.findViewById(R.id.record_data_item2_voiceLength);
                holder2.remindWeek= (TextView) convertView.findViewById(R.id.record_data_item2_remindWeek);
                holder2.remindDate= (TextView) convertView.findViewById(R.id.record_data_item2_remindDate);
                holder2.remindTime=(TextView) convertView.findViewById(R.id.record_data_item2_remindTime);
                holder2.remindLayout= (RelativeLayout) convertView.findViewById(R.id.record_data_itemw_remindLayout);
                holder2.iconClock= (ImageView) convertView.findViewById(R.id.icon_clock_fragment_record_data);



                convertView.setTag(holder2);
            }else{
                holder2= (NotContentViewHolder) convertView.getTag();
            }
            // Date and week are cleared when missing, so a recycled row keeps no earlier record's
            // values.
            if(StringUtils.isValide(data.get(position).getRecordDate())){
                holder2.recordDate.setText(data.get(position).getRecordDate());
            }else{
                holder2.recordDate.setText("");
                Log.d("------","没有记录日期");
            }
            if(StringUtils.isValide(data.get(position).getRecordWeek())){
                holder2.recordWeek.setText(data.get(position).getRecordWeek());
            }else{
                holder2.recordWeek.setText("");
                Log.d("-------","没有记录周几");
            }
            // This layout has no content view. Its bracketed time is taken from getRemindTime, so
            // "09:00" becomes "[09:00]", and it is cleared when missing.
            if(StringUtils.isValide(data.get(position).getRemindTime())){
                //记录时间
                holder2.recordTime.setText("["+data.get(position).getRemindTime()+"]");
            }else {
                holder2.recordTime.setText("");
                Log.d("--------","没有记录时间");
            }

            // Uses the same reminder rules as type 0: the layout is shown first, then 2 and 1 pick
            // the icon and colours, and any other value hides it.
            if(StringUtils.isValide(data.get(position).getRemindDate())){
                //提醒
                holder2.remindLayout.setVisibility(View.VISIBLE);
                if(data.get(position).getReminded()==2){
                    //提醒已经过时了
                    holder2.iconClock.setImageResource(R.mipmap.icon_5_01tixing2);
                    holder2.remindDate.setTextColor(Color.parseColor("#969696"));
                    holder2.remindWeek.setTextColor(Color.parseColor("#969696"));
                    holder2.remindTime.setTextColor(Color.parseColor("#969696"));
                }else if(data.get(position).getReminded()==1){
                    //提醒没有过时
                    holder2.iconClock.setImageResource(R.mipmap.icon_5_01tixing);
                    holder2.remindDate.setTextColor(Color.parseColor("#FF5A5F"));
                    holder2.remindWeek.setTextColor(Color.parseColor("#FF5A5F"));
                    holder2.remindTime.setTextColor(Color.parseColor("#FF5A5F"));
                }else{
                    holder2.remindLayout.setVisibility(View.GONE);
                }

                holder2.remindDate.setText( data.get(position).getRemindDate());
                holder2.remindWeek.setText( data.get(position).getRemindWeek());
                holder2.remindTime.setText( data.get(position).getRemindTime());
            }else{
                holder2.remindLayout.setVisibility(View.GONE);
                Log.d("---------","没有提醒");
            }
            // The voice-length view is shown and filled only when a value exists, and hidden
            // otherwise.
            if(StringUtils.isValide(data.get(position).getRecordVoiceLength())){
                holder2.voiceLength.setVisibility(View.VISIBLE);
                holder2.voiceLength.setText(data.get(position).getRecordVoiceLength());
                holder2.voiceLength.setOnClickListener(clickListener);
            }else{//没有语音
                holder2.voiceLength.setVisibility(View.GONE);
                Log.d("---------","没有语音");
            }
            break;

        }




        // Returns the view inflated or reused by the matching case, now filled for this position.
        return convertView;
    }

    /**
     * Cached child views of the type 0 layout, stored as the row's tag.
     */
    private class HaveContentViewHolder{
        public TextView recordDate;
        public TextView recordWeek;
        public TextView recordContent;
        public TextView remindDate;
        public TextView remindWeek;
        public TextView remindTime;
        public TextView voiceLength;
        public ImageView iconClock;
        public RelativeLayout remindLayout;
    }

    /**
     * Cached child views of the type 1 layout, which has recordTime where type 0 has
     * recordContent.
     */
    private class NotContentViewHolder{
        public TextView recordDate;
        public TextView recordWeek;
        public TextView recordTime;
        public TextView remindDate;
        public TextView remindWeek;
        public TextView remindTime;
        public TextView voiceLength;
        public ImageView iconClock;
        public RelativeLayout remindLayout;
    }

}
