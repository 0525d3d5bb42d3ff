package com.peltatix.crm.contactlistview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.activity.AddCustomer;

import java.util.List;

/**
 * 通讯录联系人列表的适配器：姓名、号码，未添加的显示"添加"按钮，已添加的显示"已添加"。
 * 按钮以请求码 10103 打开 AddCustomer，带上该联系人在原列表中的位置 position，
 * 添加成功后 AddCustomerFromAddressBook 用它标记该行。
 */
public class SortAdapter2 extends BaseAdapter {

    private List<SortModel> list;
    /**
     * 构造时给的列表（AddCustomerFromAddressBook 的 SourceDateList），过滤后 list 是它的子集
     */
    private List<SortModel> sourceList;
    private Context mContext;

    public SortAdapter2(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.sourceList = list;
    }

    /**
     * 过滤后刷新列表
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_contact, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.tvName = (TextView) view.findViewById(R.id.contact_name);
            holder.tvPhone = (TextView) view.findViewById(R.id.contact_phone);
            holder.btnAdd = (Button) view.findViewById(R.id.contact_add);
            holder.tvAdded = (TextView) view.findViewById(R.id.contact_added);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SortModel model = list.get(position);

        if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
        holder.tvPhone.setText(model.getPhoneNumber());

        if (model.isContain()) {
            holder.btnAdd.setVisibility(View.GONE);
            holder.tvAdded.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdded.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddCustomer.class);
                    intent.putExtra("customerName", model.getName());
                    intent.putExtra("customerPhone", model.getPhoneNumber());
                    intent.putExtra("position", sourceList.indexOf(model));
                    ((Activity) mContext).startActivityForResult(intent, 10103);
                }
            });
        }
        return view;
    }

    /**
     * 首字母 section 第一次出现的行，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvPhone;
        Button btnAdd;
        TextView tvAdded;
    }
}
