/*
 * Fills ListView rows of the item_lianxi layout from CurrentContactEntity objects, recycling row
 * views through a ViewHolder kept in each view's tag. An entity with a valid cu_id shows its
 * key_word in a round tag; any other shows a plus button that opens AddCustomer with the name or
 * mobile. Entities of type "1" hide the call icon and show their latest follow-up, while the rest
 * show province and city.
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
import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.entity.CurrentContactEntity;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.PlusBac;
import com.peltatix.crm.utils.StringUtils;

import java.util.List;

public class ContactAdapter extends BaseAdapter
{
    private Context                   context;
    private LayoutInflater            mInflater;
    private List<CurrentContactEntity> data;

    public ContactAdapter(Context context, List<CurrentContactEntity> data)
    {
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position)
    {

        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Views are looked up only once, when a row is first inflated. A recycled convertView
        // brings its holder back from the tag, so whatever is not set below keeps the text of the
        // row shown before.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_lianxi,parent,false);
            holder.naem = (TextView) convertView.findViewById(R.id.userName);
            holder.time = (TextView) convertView.findViewById(R.id.tv_date);
            holder.keyWord = (TextView) convertView.findViewById(R.id.tag_call);
            holder.city = (TextView) convertView.findViewById(R.id.city_call);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_call_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.naem.setText(data.get(position).getName());
        // last_time is in seconds and callRecordsTime takes milliseconds, hence the factor of
        // 1000: 1,600,000,000 becomes 1,600,000,000,000. Without a valid last_time, the time view
        // keeps its previous text.
        if(StringUtils.isValide(data.get(position).getLast_time())) {
            holder.time.setText(StringUtils.callRecordsTime(Long.parseLong(data.get(position).getLast_time()) * 1000));
        }
        if(StringUtils.isValide(data.get(position).getCu_id())) {
            holder.keyWord.setText(data.get(position).getKey_word());
            holder.keyWord.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_circle));
            // A recycled row drops the plus listener of the contact it showed before.
            holder.keyWord.setOnClickListener(null);
            holder.keyWord.setClickable(false);
        } else {
            holder.keyWord.setText("");
            holder.keyWord.setBackgroundDrawable(new PlusBac(DeviceUtils.dp2Px(context,25.3f), DeviceUtils.dp2Px(context,25.3f)));
            holder.keyWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads data at the position captured when the row was bound; the phone extra
                    // is the mobile in both branches.
                    Intent intent = new Intent(context, AddCustomer.class);
                    if (StringUtils.isValide(data.get(position).getName())) {
                        intent.putExtra("customerName", data.get(position).getName());
                    } else {
                        intent.putExtra("customerName", data.get(position).getMobile());
                    }
                    intent.putExtra("customerPhone", data.get(position).getMobile());
                    context.startActivity(intent);
                }
            });
        }
        // Type "1" rows reuse the city view for the follow-up line: follow_time, also in seconds,
        // is formatted inside brackets ahead of the content, or a fixed placeholder is shown when
        // it is missing.
        if(data.get(position).getType().equals("1")) {
            holder.icon.setVisibility(View.GONE);
            if(StringUtils.isValide(data.get(position).getFollow_time())) {
                holder.city.setText("[ " + StringUtils.callRecordsTime(Long.parseLong(data.get(position).getFollow_time()) * 1000) + " ]  " + data
                        .get(position).getContent());
            } else {
                holder.city.setText("[ 无 ] 暂无跟进记录");
            }
        } else {
            holder.city.setText(data.get(position).getProvince()+"  "+data.get(position).getCity());
            // The icon is made visible again because a recycled row may come from a type "1"
            // contact that hid it.
            holder.icon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView naem = null;
        public TextView time= null;
        public TextView keyWord= null;
        public TextView city= null;
        public ImageView icon = null;
    }
}
