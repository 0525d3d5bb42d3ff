/*
 * Reuses SortAdapter's letter grouping but binds address-book rows: a letter header, name, number,
 * and either an add button or an added label. The button starts AddCustomer for a result and
 * passes the model's index in the original list. That index stays valid even when the adapter is
 * showing a filtered list set through updateListView.
 */
package com.peltatix.crm.contactlistview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.activity.AddCustomer;

import java.util.List;

/**
 * 通讯录联系人列表的适配器（分组与过滤同 SortAdapter）：姓名、号码，未添加的显示"添加"按钮，已添加的显示"已添加"。
 * 按钮以请求码 10103 打开 AddCustomer，带上该联系人在原列表中的位置 position，
 * 添加成功后 AddCustomerFromAddressBook 用它标记该行。
 */
public class ContactSortAdapter extends SortAdapter {

    /**
     * 构造时给的列表（AddCustomerFromAddressBook 的 SourceDateList），过滤后显示的是它的子集
     */
    private List<SortModel> sourceList;

    public ContactSortAdapter(Context mContext, List<SortModel> list) {
        super(mContext, list);
        // The same list also goes to the superclass. updateListView can later replace the
        // superclass's list, while this field keeps the original one.
        this.sourceList = list;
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
        // getItem reads the superclass's current list, which may be a filtered one, so position is
        // not the model's index in sourceList.
        final SortModel model = (SortModel) getItem(position);

        // The header letter shows only on the first row whose letter matches this row's letter, as
        // in SortAdapter.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(model.getName());
        holder.tvPhone.setText(model.getPhoneNumber());

        // Each branch sets the visibility of both views, because a recycled row may come from the
        // other state.
        if (model.isContain()) {
            holder.btnAdd.setVisibility(View.GONE);
            holder.tvAdded.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdded.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a click uses this row's model and not the
            // model of the row the view was first built for. The click casts mContext to Activity,
            // so the adapter must be built with an Activity.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddCustomer.class);
                    intent.putExtra("customerName", model.getName());
                    intent.putExtra("customerPhone", model.getPhoneNumber());
                    // indexOf relies on SortModel's equals. SortModel does not override it, so the
                    // lookup is by identity, and it gives -1 if the model is not in sourceList.
                    intent.putExtra("position", sourceList.indexOf(model));
                    ((Activity) mContext).startActivityForResult(intent, 10103);
                }
            });
        }
        return view;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvPhone;
        Button btnAdd;
        TextView tvAdded;
    }
}
