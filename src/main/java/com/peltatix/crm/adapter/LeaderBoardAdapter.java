/*
 * Binds a list of leaderboard entries to rows, reusing each inflated row through a ViewHolder
 * stored in its tag. The adapter keeps the caller's list reference as it was given, so changes the
 * caller makes to it appear after notifyDataSetChanged.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.entity.LeaderPersonEntity;

import java.util.List;

/**
 * 排行榜：每行显示名次、姓名和跟进数
 */
public class LeaderBoardAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LeaderPersonEntity> data;

    public LeaderBoardAdapter(Context context, List<LeaderPersonEntity> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing, although
        // getItem and getView still expect a non-null list.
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
        // Only a fresh row is inflated and its views looked up. A recycled row brings its
        // ViewHolder in its tag, which skips the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_leaderboard, parent, false);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.leader_rank);
            holder.name = (TextView) convertView.findViewById(R.id.leader_name);
            holder.count = (TextView) convertView.findViewById(R.id.leader_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind overwrites all three texts, so a recycled row never shows values left from an
        // earlier person.
        LeaderPersonEntity person = data.get(position);
        holder.rank.setText(person.getRank());
        holder.name.setText(person.getName());
        // The count gets the follow-up suffix appended, e.g. a count of 5 shows as "5条跟进".
        holder.count.setText(person.getCount() + "条跟进");
        return convertView;
    }

    class ViewHolder {
        TextView rank;
        TextView name;
        TextView count;
    }
}
