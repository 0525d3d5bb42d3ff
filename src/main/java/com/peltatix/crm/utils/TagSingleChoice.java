/*
 * Posts the uuid to fetch the user's tags and builds one entity per entry of the reply's list
 * array. The entity whose tag_id equals the given id is marked checked. The entities then fill a
 * grid in a new dialog. A network error, or a reply without a list, shows a toast and opens no
 * dialog. A pick closes the dialog and then passes the tag to the caller's callback.
 */
package com.peltatix.crm.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.GridViewAdapter;
import com.peltatix.crm.entity.TagNewEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 标签单选对话框：取用户的标签（UserTag），用 GridViewAdapter 排成网格，
 * 点选一个后关闭对话框，选中的标签交给 TagCallback.onChoiced。
 */
public class TagSingleChoice {

    public interface TagCallback {
        void onChoiced(TagNewEntity choiceTag);
    }

    private Context context;
    private TagCallback callback;
    /**
     * Replaced each time showDialog runs; the grid's callback dismisses whichever dialog was
     * created last.
     */
    private Dialog dialog;

    public TagSingleChoice(Context context, TagCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * @param checkedTagId 当前的标签，在网格中标为选中；没有时为 null
     */
    public void show(String uuid, final String checkedTagId) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/UserTag")
                .addParams("uuid", uuid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(context, "连接服务器失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply object without a list array gives null here, handled just below.
                        JSONArray list = JSON.parseObject(response).getJSONArray("list");
                        if (list == null) {
                            ToastUtil.showToast(context, "获取标签失败");
                            return;
                        }
                        List<TagNewEntity> data = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            TagNewEntity tag = new TagNewEntity();
                            tag.setTag_id(list.getJSONObject(i).getString("tag_id"));
                            tag.setTag(list.getJSONObject(i).getString("tag"));
                            tag.setKey_word(list.getJSONObject(i).getString("key_word"));
                            // Calling equals on tag_id lets a null checkedTagId, or a tag without
                            // an id, mark nothing checked.
                            tag.setChecked(tag.getTag_id() != null && tag.getTag_id().equals(checkedTagId));
                            data.add(tag);
                        }
                        showDialog(data);
                    }
                });
    }

    private void showDialog(List<TagNewEntity> data) {
        dialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tag_single_choice, null);
        GridView grid = (GridView) view.findViewById(R.id.tag_grid);
        // The adapter gets this wrapper, not the caller's callback, so the dialog is dismissed
        // before the choice is reported.
        grid.setAdapter(new GridViewAdapter(context, data, new TagCallback() {
            @Override
            public void onChoiced(TagNewEntity choiceTag) {
                dialog.dismiss();
                callback.onChoiced(choiceTag);
            }
        }));
        dialog.setContentView(view);
        dialog.show();
    }
}
