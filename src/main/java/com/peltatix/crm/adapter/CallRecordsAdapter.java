/*
 * Binds call-log records to RecyclerView rows, each showing a call-type icon, the matched customer
 * name or the raw number, the time, the city, and a tag. The tag is either the customer's keyword
 * or a plus button that opens AddCustomer. Row taps go through the adapter itself:
 * onCreateViewHolder makes it the click listener of each item view, onBindViewHolder stores the
 * position as that view's tag, and onClick forwards the tag to the registered
 * OnRecyclerViewItemClickListener. setCustomerInfo writes the customer match fields into the
 * records, and onBindViewHolder then reads them.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.bean.CallRecord;
import com.peltatix.crm.entity.CustomerForRecordEntity;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.PlusBac;
import com.peltatix.crm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallRecordsAdapter extends RecyclerView.Adapter<CallRecordsAdapter.CallRecordsViewHolder> implements
        View.OnClickListener
{
    private Context                        context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Held by reference: setCustomerInfo writes into these same records, and the plus button's
     * click reads them again by position.
     */
    List<CallRecord>                      dataList;
    /**
     * Kept only as the lookup list that setCustomerInfo refills on each call.
     */
    private List<CustomerForRecordEntity>   customerInfo=new ArrayList<>();

    class CallRecordsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon_call;
        TextView phone;
        TextView name;
        TextView city;
        TextView time;
        TextView tag_call;

        public CallRecordsViewHolder(View itemView)
        {
            super(itemView);
            icon_call = (ImageView) itemView.findViewById(R.id.icon_call_type);
            tag_call = (TextView) itemView.findViewById(R.id.tag_call);
            phone = (TextView) itemView.findViewById(R.id.userName);
            name = (TextView) itemView.findViewById(R.id.localName);
            city = (TextView) itemView.findViewById(R.id.city_call);
            time = (TextView) itemView.findViewById(R.id.tv_date);
        }

        public void setTag_call(String s){
            if (tag_call != null) {
                tag_call.setText(s);
            }
        }


        public void setPhone(String s)
        {
            if (phone != null) {
                phone.setText(s);
            }
        }

        public void setName(String s)
        {
            if (name != null) {
                name.setText(s);
            }
        }

        public void setCity(String city)
        {
            if(this.city !=null){
                this.city.setText(city);
            }

        }

        public void setTime(String s)
        {
            if (time != null) {
                time.setText(s);
            }
        }

        public void setIconInvisible(){
            icon_call.setVisibility(View.INVISIBLE);

        }

    }

    public CallRecordsAdapter(Context context, List<CallRecord> data)
    {

        this.context = context;
        dataList = data;
    }


    @Override
    public CallRecordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_of_call_record, null, false);

        // Every row shares this adapter as its click listener; onClick tells rows apart by the
        // position tag.
        view.setOnClickListener(this);
        CallRecordsViewHolder holder = new CallRecordsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CallRecordsViewHolder holder, final int position)
    {
        CallRecord entity=dataList.get(position);
        final int type = entity.getType();
        // A missed call gets the un_call icon and a red number, an incoming one call_in, and an
        // outgoing one call_out. With any other type, the recycled holder keeps the icon and color
        // from its previous record.
        if (type==CallLog.Calls.MISSED_TYPE) {
            holder.icon_call.setBackgroundResource(R.mipmap.un_call);
            holder.phone.setTextColor(Color.parseColor("#FF5A5F"));
        }
        if (type==CallLog.Calls.INCOMING_TYPE) {
            holder.icon_call.setBackgroundResource(R.mipmap.call_in);
            holder.phone.setTextColor(Color.parseColor("#000000"));
        }
        if (type==CallLog.Calls.OUTGOING_TYPE) {
            holder.icon_call.setBackgroundResource(R.mipmap.call_out);
            holder.phone.setTextColor(Color.parseColor("#000000"));
        }
        // The top text shows the customer name when setCustomerInfo found a match for the number,
        // and the number otherwise.
        if(StringUtils.isValide(entity.getCustomerName())){
            holder.setPhone(entity.getCustomerName());
        } else {
            holder.setPhone(entity.getNumber());
        }
        holder.setName(entity.getName());
        holder.setTime(StringUtils.callRecordsTime(entity.getCallDate()));
        if(entity.isCustomer()){
            holder.tag_call.setText(entity.getTagKey());
            holder.tag_call.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_circle));
            // A recycled holder drops the plus listener of the record it showed before.
            holder.tag_call.setOnClickListener(null);
            holder.tag_call.setClickable(false);
        } else {
            holder.tag_call.setText("");
            holder.tag_call.setBackgroundDrawable(new PlusBac(DeviceUtils.dp2Px(context,25.3f),DeviceUtils.dp2Px(context,25.3f)));
            holder.tag_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AddCustomer.class);
                    // Reads dataList at the position captured when the row was bound, not at click
                    // time.
                    if (StringUtils.isValide(dataList.get(position).getName())) {
                        String s = dataList.get(position).getName();
                        // Drops the first and last characters of the name; for a five-character
                        // name, substring(1, 4) keeps the middle three.
                        intent.putExtra("customerName", s.substring(1,s.length()-1));
                    } else {
                        intent.putExtra("customerName", dataList.get(position).getNumber());
                    }
                    intent.putExtra("customerPhone", dataList.get(position).getNumber());
                    context.startActivity(intent);
                }
            });
        }
        if(!StringUtils.isValide(entity.getCity())){
            holder.setCity("未知");
        } else {
            holder.setCity(entity.getCity());
        }
        // onClick casts this tag back to int, so every bound item view must carry its Integer
        // position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount()
    {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v)
    {
        // With no listener registered, taps on a row do nothing.
        if (mOnItemClickListener != null)
        {
                            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnRecyclerViewItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setCustomerInfo(List<CustomerForRecordEntity> list){
        // Clears the old lookup list first, so a null or empty argument leaves no customers and
        // every record is reset in the else branch.
        customerInfo.removeAll(customerInfo);
        if (list != null) {
            customerInfo.addAll(list);
        }
        if(list != null && list.size() > 0) {
            // Each record is matched by building an entity that holds only its number and looking
            // it up with indexOf. A hit copies the customer name and keyword into the record, and
            // a miss blanks them, so matches from an earlier list do not survive. When numbers
            // repeat in customerInfo, the first entry wins. With an empty dataList the loop never
            // runs and no refresh is requested.
            for (int x = 0; x < dataList.size(); x ++ ){

                CustomerForRecordEntity tmpEntity=new CustomerForRecordEntity();
                tmpEntity.setMobile(dataList.get(x).getNumber());
                int index;
                // The match relies on how CustomerForRecordEntity.equals treats an entity that has
                // only its mobile set.
                if((index = customerInfo.indexOf(tmpEntity)) != -1){
                    dataList.get(x).setIsCustomer(true);
                    dataList.get(x).setCustomerName(customerInfo.get(index).getName());
                    dataList.get(x).setTagKey(customerInfo.get(index).getKey_word());
                } else {
                    dataList.get(x).setIsCustomer(false);
                    dataList.get(x).setCustomerName("");
                    dataList.get(x).setTagKey("");
                }
                notifyDataSetChanged();
            }
        } else {
            for (int j = 0;j < dataList.size();j ++){
                dataList.get(j).setIsCustomer(false);
                dataList.get(j).setCustomerName("");
                dataList.get(j).setTagKey("");
            }
            notifyDataSetChanged();
        }
    }



}
