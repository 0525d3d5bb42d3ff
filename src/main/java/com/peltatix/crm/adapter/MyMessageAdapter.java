/*
 * Binds a list of messages to rows with a title and a formatted time, reusing rows through a
 * ViewHolder kept in the row's tag. The caller's list is held by reference, not copied.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.entity.MessageEntity;
import com.peltatix.crm.utils.StringUtils;

import java.util.List;

/**
 * 我的消息列表：每行显示消息的标题和时间
 */
public class MyMessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MessageEntity> data;

    public MyMessageAdapter(Context context, List<MessageEntity> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so an adapter built before data arrives shows an
        // empty list.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. After that, the holder in the tag
        // is reused for every later bind of the same row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_message, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.msg_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.msg_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time text is formatted only when StringUtils.isNumer accepts it. Otherwise the cell
        // is set to an empty string, which also clears text left over from a recycled row.
        MessageEntity msg = data.get(position);
        holder.title.setText(msg.getTitle());
        // time 是秒数字符串
        holder.time.setText(StringUtils.isNumer(msg.getTime()) ? StringUtils.getTimeDetail(Long.parseLong(msg.getTime())) : "");
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
    }
}
