/*
 * Shows tags in a grid, where each cell has a short keyword and a tag label, and reports taps to
 * the callback passed in. On every bind, each cell is filled or outlined according to the entity's
 * checked flag. A tap records the tapped entity for getChoiceTag, fills that cell at once and
 * forwards the entity to the callback.
 */
package com.peltatix.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.entity.TagNewEntity;
import com.peltatix.crm.utils.TagSingleChoice;

import java.util.List;

public class GridViewAdapter extends BaseAdapter implements TagSingleChoice.TagCallback {

    private LayoutInflater mInflater;
    private Context context;
    private List<TagNewEntity> data;
    private TagSingleChoice.TagCallback callback;
    private TagNewEntity choiceTag=null;

    public GridViewAdapter(Context context, List<TagNewEntity> data, TagSingleChoice.TagCallback callback) {
        this.context = context;
        this.callback=callback;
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

        // No view holder is used. Views are found again on every bind, and a recycled cell is
        // fully restyled from isChecked.
        if (convertView==null){
            convertView=mInflater.inflate(R.layout.tag_grid_item,parent,false);
        }
        final TextView one=(TextView)convertView.findViewById(R.id.one_word_tag);
        TextView two=(TextView)convertView.findViewById(R.id.two_word_tag);
        one.setText(data.get(position).getKey_word());
        two.setText(data.get(position).getTag());
        if (data.get(position).isChecked()){
            one.setBackgroundResource(R.drawable.tag_circle_solid);
            one.setTextColor(Color.parseColor("#ffffff"));
        }else{
            one.setBackgroundResource(R.drawable.tag_circle);
            one.setTextColor(Color.parseColor("#52BAF8"));
        }


        // A new listener is set on each bind so that it captures this call's position. Only the
        // tapped cell is repainted here, and other cells keep their look until getView runs for
        // them again.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceTag=data.get(position);
                one.setBackgroundResource(R.drawable.tag_circle_solid);
                one.setTextColor(Color.parseColor("#ffffff"));

                callback.onChoiced(data.get(position));
            }
        });
        return  convertView;
    }


    /**
     * Null until a cell has been tapped, and after that the entity of the most recently tapped
     * cell.
     */
    public TagNewEntity getChoiceTag() {
        return choiceTag;
    }

    @Override
    public void onChoiced(TagNewEntity choiceTag) {

    }
}
