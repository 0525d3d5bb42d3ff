/*
 * Binds SortModel rows to customer list items and provides the section lookups that decide where a
 * letter header appears. getSectionForPosition turns a row into the char code of its first letter,
 * and getPositionForSection scans for the first row with that letter. getView shows a header only
 * where the two agree, so the rows of one letter share a single header only when they sit next to
 * each other, as they do after sorting with PinyinComparator.
 */
package com.peltatix.crm.contactlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.crm.R;

import java.util.List;

/**
 * 客户列表的适配器：按拼音首字母分组，每组第一行显示字母，行内显示提醒、姓名、标签和最近跟进。
 * 持有调用者给的同一个列表，调用者改动列表后 notifyDataSetChanged 即可。
 */
public class SortAdapter extends BaseAdapter {

    /**
     * Shared by reference with the caller, and updateListView can replace it.
     */
    private List<SortModel> list;
    /**
     * Protected so subclasses such as ContactSortAdapter can inflate layouts and start activities
     * with it.
     */
    protected Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 数据变化时刷新列表
     */
    public void updateListView(List<SortModel> list) {
        // Swaps in the given list reference rather than copying it, for example a filtered subset.
        // The caller's later changes to that list show after another notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getItem and the section methods still read the list
        // directly.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_customer, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.ivRemind = (ImageView) view.findViewById(R.id.sort_remind);
            holder.tvName = (TextView) view.findViewById(R.id.sort_name);
            holder.tvTag = (TextView) view.findViewById(R.id.sort_tag);
            holder.tvJilu = (TextView) view.findViewById(R.id.sort_jilu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The model is read fresh on every bind, so a recycled row always shows the current data
        // for its position.
        SortModel model = list.get(position);

        // 该组的第一行显示首字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        // "1" 有待办提醒，"2" 提醒已过，其余没有提醒
        if ("1".equals(model.getIs_remind())) {
            holder.ivRemind.setVisibility(View.VISIBLE);
            holder.ivRemind.setImageResource(R.mipmap.icon_5_01tixing);
        } else if ("2".equals(model.getIs_remind())) {
            holder.ivRemind.setVisibility(View.VISIBLE);
            holder.ivRemind.setImageResource(R.mipmap.icon_5_01tixing2);
        } else {
            holder.ivRemind.setVisibility(View.INVISIBLE);
        }

        holder.tvName.setText(model.getName());
        holder.tvTag.setText(model.getTag());
        // The tag background is set on every bind, whatever the tag text is.
        holder.tvTag.setBackgroundResource(R.drawable.tag_circle);
        // The remind icon, name, tag and jilu are set on every bind, so a recycled row keeps no
        // stale values.
        holder.tvJilu.setText(model.getJilu());
        return view;
    }

    /**
     * 第 position 行的首字母
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the first letter, not an index; for example, "B" gives 66. A
        // null or empty sortLetters throws here.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 首字母 section 第一次出现的行，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each header check costs O(n), and binding all rows once
        // costs O(n²).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Compares the uppercased first character with the section code.
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView tvLetter;
        ImageView ivRemind;
        TextView tvName;
        TextView tvTag;
        TextView tvJilu;
    }
}
