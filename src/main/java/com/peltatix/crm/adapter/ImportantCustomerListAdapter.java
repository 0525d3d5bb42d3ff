/*
 * Lists customers in rows that are each wrapped in a SliderView. A row shows a reminder icon, the
 * name, the tag keyword and a one-line summary of the latest follow-up, with a call button and a
 * separate action view. getView builds or reuses the wrapper, binds the row through the ViewHolder
 * and sets the listeners. The call icon opens a dialog with the customer's mobile number, and the
 * action view starts EditGenJIn with the customer's cu_id.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.activity.EditGenJIn;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.utils.MyDialogUtils;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.widgets.SliderView;

import java.util.List;

public class ImportantCustomerListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<CustomerEntity> data;

    public ImportantCustomerListAdapter(Context context, List<CustomerEntity> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is cast straight to SliderView, since every view this adapter returns is
        // one.
        SliderView slideView = (SliderView) convertView;
        ViewHolder holder;

        if (slideView == null) {
            // Inflated with no parent, because the view is placed inside the SliderView rather
            // than directly in the list.
            View itemView = mInflater.inflate(R.layout.importantcustomerlistitem, null);

            slideView = new SliderView(context);
            slideView.setContentView(itemView);

            // The holder searches the SliderView, which now contains the inflated item, so it
            // finds the item's child views.
            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        // shrink() runs on every bind, for new and recycled wrappers alike, before the row is
        // filled.
        slideView.shrink();

        //这里holder赋值
        String isRemind = data.get(position).getIs_remind();
        // Any value other than "1" or "2", including null, leaves the icon INVISIBLE, so it keeps
        // its space and the row's layout does not shift.
        if ("0".equals(isRemind)) {
            holder.lock_icon.setVisibility(View.INVISIBLE);
        } else if ("1".equals(isRemind)) {
            holder.lock_icon.setVisibility(View.VISIBLE);
            holder.lock_icon.setImageResource(R.mipmap.icon_5_01tixing);
        } else if ("2".equals(isRemind)) {
            holder.lock_icon.setVisibility(View.VISIBLE);
            holder.lock_icon.setImageResource(R.mipmap.icon_5_01tixing2);
        } else {//没有提醒
            holder.lock_icon.setVisibility(View.INVISIBLE);
        }

        holder.customerName.setText(data.get(position).getName());
        holder.customerTag.setText(data.get(position).getTag_keyword());

        String time;
        String length;

        time = data.get(position).getFollow_time();
        length = data.get(position).getVoiceLength();

        if (!StringUtils.isValide(time)) {
            time = "无";
        } else {
            // Follow_time is read as seconds and multiplied into milliseconds before formatting,
            // so "1500000000" becomes 1500000000000L. A non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            time = StringUtils.callRecordsTime(Long.parseLong(time) * 1000L);

        }


        // A voice length of "0" counts as no voice. Any other valid value becomes a fixed label
        // rather than the length itself.
        if (!StringUtils.isValide(length) || length.equals("0")) {
            length = "";
        } else {
            length = " 语音 ";
        }

        // When neither a voice label nor content passes StringUtils.isValide, a placeholder is
        // written into the entity itself, so it stays in the data list for later binds.
        if (!StringUtils.isValide(length) && !StringUtils.isValide(data.get(position).getRecord_content())) {
            data.get(position).setRecord_content("暂无跟进记录");
        }

        // For example, time "1500000000", voice length "12" and content "met" give "[ ", the
        // formatted time, " ] ", the label, and then "met".
        holder.customerRecentlyRecord.setText("[ " + time + " ] " + length + data.get(position).getRecord_content());

        // Listeners are set again on each bind so that they use this call's position. When there
        // is no valid mobile number, the tap does nothing.
        holder.call_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isValide(data.get(position).getMobile())) {
                    MyDialogUtils.createTipDialog(context, data.get(position).getMobile());
                }
            }
        });

        // Starts the follow-up editor for this row's customer, passing its id under the key
        // "cu_id".
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditGenJIn.class);
                intent.putExtra("cu_id", data.get(position).getCu_id());
                context.startActivity(intent);
            }
        });
        return slideView;
    }

    /**
     * 组装item内容
     */
    private class ViewHolder {
        public ImageView lock_icon;
        public TextView customerName;
        public TextView customerTag;
        public TextView customerRecentlyRecord;
        public ImageView call_icon;
        public ViewGroup deleteHolder;
        public TextView rightBtn;

        /**
         * The action view's text is set once here, when the holder is created, not on each bind.
         */
        ViewHolder(View view) {
            lock_icon = (ImageView) view.findViewById(R.id.icon_lock_kehu);
            customerName = (TextView) view.findViewById(R.id.name_kehu);
            customerTag = (TextView) view.findViewById(R.id.tag_kehu);
            customerRecentlyRecord = (TextView) view.findViewById(R.id.jilu_kehu);
            call_icon = (ImageView) view.findViewById(R.id.call_kehu);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
            rightBtn = (TextView) view.findViewById(R.id.delete);
            rightBtn.setText("添加跟进");



        }
    }
}
