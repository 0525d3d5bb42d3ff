/*
 * Passes the context and list straight to SortAdapter without changing how rows are built, grouped
 * or filtered.
 */
package com.peltatix.crm.adapter;

import android.content.Context;

import com.peltatix.crm.contactlistview.SortAdapter;
import com.peltatix.crm.contactlistview.SortModel;

import java.util.List;

/**
 * 选择客户界面的列表：与客户列表相同的行（首字母分组、姓名、标签、最近跟进）。
 */
public class ChooseAdapter extends SortAdapter {

    public ChooseAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }
}
