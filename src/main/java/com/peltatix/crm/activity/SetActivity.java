/*
 * Shows a settings screen with two rows: one opens a modal dialog for editing six customer tag
 * names with one-character keys, and the other starts the password change screen. Opening the tag
 * dialog posts the stored user uuid to the server and fills the name fields from the returned
 * list. Only after that does it build and show the dialog. Each name field has a watcher that
 * copies its first character into the matching key field and preview label, after which
 * clearRepeat gives any row whose first character repeats an earlier row that row's index instead.
 * Saving posts all six name and key pairs and closes the dialog when the server replies with
 * status 1.
 */
package com.peltatix.crm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.R;
import com.peltatix.crm.entity.TagNewEntity;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 设置 界面
 */
public class SetActivity extends BaseActivity {

    /**
     * Row that opens the tag editing dialog; its click listener is attached in initViews.
     */
    private RelativeLayout kehuTag_layout;

    private RelativeLayout changePsw_layout;
    /**
     * Row i of each static array belongs together: editName[i], editKey[i] and yulan[i] come from
     * the same inflated dialog layout in showEditDialog. They are reassigned on every call, so
     * clearRepeat and the save handler read the views of the most recently inflated dialog.
     */
    private static EditText[] editName = new EditText[6],editKey = new EditText[6];
    private static TextView[] yulan = new TextView[6];
    /**
     * Static dialog reference; showEditDialog replaces it each time, and dismissMyDialog closes
     * whatever it currently holds.
     */
    private static Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, because initToolbar calls initViews, which
        // looks up the two rows with findViewById.
        setContentView(R.layout.activity_set);
        initToolbar();
    }

    /**
     * 初始化组件（初始化xml、注册监听）
     */
    @Override
    public void initViews() {
        kehuTag_layout = (RelativeLayout) findViewById(R.id.kehu_tag);
        changePsw_layout = (RelativeLayout) findViewById(R.id.changePsw);

        kehuTag_layout.setOnClickListener(clickListener);
        changePsw_layout.setOnClickListener(clickListener);

    }

    @Override
    public void initToolbar() {
        mToolbarHelper.setTitleCenterOfToolbar(true);
        mToolbarHelper.setShowBackPress(true);
        mToolbarHelper.setTitle("设置");
        // initViews is reached only through here, so onCreate's single call to initToolbar both
        // configures the toolbar and wires the click listeners.
        initViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the analytics agent on resume; the onPause call below is its
        // counterpart.
        MobclickAgent.onResume(SetActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SetActivity.this);
    }

    /**
     * Dispatches by view id: the tag row opens the editing dialog, the password row starts
     * ChangePsw, and other ids are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kehu_tag://客户标签
                   showEditDialog(getContext());

                    break;
                case R.id.changePsw://修改密码
                    Intent intent = new Intent(SetActivity.this, ChangePsw.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    //销毁dialog
    public static void dismissMyDialog(){
        // The null check covers the case where no dialog exists yet, since myDialog is assigned
        // only inside the successful tag fetch.
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }



    /**
     * Inflates the dialog layout, binds the six rows into the static arrays, attaches the watchers
     * and then requests the saved tags. All dialog setup happens in the success callback, so no
     * dialog appears when the uuid is not valid or the request reports an error.
     */
    public void showEditDialog(Context context){
        View view=LayoutInflater.from(context).inflate(R.layout.tag_edit_tag,null,false);
        SharedPreferences sp = view.getContext().getSharedPreferences(
                "USER", Context.MODE_PRIVATE);
        // Read from the private USER preferences and null when never stored; it is final so the
        // callbacks below can capture it.
        final String uuid = sp.getString("uuid", null);

        Button cancel = (Button)view.findViewById(R.id.tag_cancel_btn);
        Button save = (Button)view.findViewById(R.id.tag_save_btn);

        editName[0] = (EditText)view.findViewById(R.id.label0_name );
        editName[1] = (EditText)view.findViewById(R.id.label1_name );
        editName[2] = (EditText)view.findViewById(R.id.label2_name);
        editName[3] = (EditText)view.findViewById(R.id.label3_name);
        editName[4] = (EditText)view.findViewById(R.id.label4_name);
        editName[5] = (EditText)view.findViewById(R.id.label5_name);

        editKey[0] = (EditText)view.findViewById(R.id.label0_key );
        editKey[1] = (EditText)view.findViewById(R.id.label1_key);
        editKey[2] = (EditText)view.findViewById(R.id.label2_key);
        editKey[3] = (EditText)view.findViewById(R.id.label3_key);
        editKey[4] = (EditText)view.findViewById(R.id.label4_key);
        editKey[5] = (EditText)view.findViewById(R.id.label5_key);

        yulan[0] = (TextView) view.findViewById(R.id.wu);
        yulan[1] = (TextView) view.findViewById(R.id.one);
        yulan[2] = (TextView) view.findViewById(R.id.two);
        yulan[3] = (TextView) view.findViewById(R.id.three);
        yulan[4] =(TextView) view.findViewById(R.id.four);
        yulan[5] = (TextView) view.findViewById(R.id.five);

        // Watchers are attached before any text is set, so filling the names from the server reply
        // also fills the keys and previews.
        for (int i = 0; i < 6; i++) {
            editAddTextWatcher(editName[i], yulan[i], editKey[i], i);
        }

        // Collects the parsed tags; it is final so the response callback can append to it.
        final List<TagNewEntity>data = new ArrayList<TagNewEntity>();

        //通过网络，读取用户之前设置的标签
        if (StringUtils.isValide(uuid)) {
            // Posts the uuid as a form field. The reply is parsed as a JSON object whose list
            // array holds objects with tag_id, tag and key_word.
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/UserTag")
                    .addParams("uuid", uuid)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            // The callback runs after the request completes, so the work is
                            // skipped when getContext() returns null.
                            if (getContext() != null) {
                                JSONObject res = JSON.parseObject(response);
                                JSONArray json_list = res.getJSONArray("list");

                                // A missing list array shows a failure toast, and the dialog is
                                // not built.
                                if (json_list == null) {
                                    ToastUtil.showToast(context, "获取失败");
                                } else {
                                    for (int i = 0;i<json_list.size();i++) {
                                        TagNewEntity tagNewEntity = new TagNewEntity();
                                        tagNewEntity.setTag_id(json_list.getJSONObject(i).getString("tag_id"));
                                        tagNewEntity.setTag(json_list.getJSONObject(i).getString("tag"));
                                        tagNewEntity.setKey_word(json_list.getJSONObject(i).getString("key_word"));
                                        data.add(tagNewEntity);
                                    }
                                    // Only the tag text goes into the name fields. Setting it
                                    // fires the watcher, so each key becomes the tag's first
                                    // character, or the row index on a repeat, instead of the
                                    // server's key_word. For example, tags Apple and Avocado give
                                    // keys A and 1.
                                    if (data != null && data.size() > 0) {
                                        for (int i = 0; i < data.size(); i++) {
                                            editName[i].setText(data.get(i).getTag());
                                        }
                                    }
                                    // The save handler is installed only after the names are
                                    // filled, and it reads all twelve fields at click time.
                                    save.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d("-------","点击了保存");
                                            String name0 = editName[0].getText().toString();
                                            String name1 = editName[1].getText().toString();
                                            String name2 = editName[2].getText().toString();
                                            String name3 = editName[3].getText().toString();
                                            String name4 = editName[4].getText().toString();
                                            String name5 = editName[5].getText().toString();

                                            String key_word0 = editKey[0].getText().toString();
                                            String key_word1 = editKey[1].getText().toString();
                                            String key_word2 = editKey[2].getText().toString();
                                            String key_word3 = editKey[3].getText().toString();
                                            String key_word4 = editKey[4].getText().toString();
                                            String key_word5 = editKey[5].getText().toString();


                                            if(name0 == null){ name0 = "";key_word0 = "";}
                                            if(name1 == null){ name1 = "";key_word1 = "";}
                                            if(name2 == null){ name2 = "";key_word2 = "";}
                                            if(name3 == null){ name3 = "";key_word3 = "";}
                                            if(name4 == null){ name4 = "";key_word4 = "";}
                                            if(name5 == null){ name5 = "";key_word5 = "";}


                                            // When a uuid is present, the twelve values are posted
                                            // as name0 to name5 and key_word0 to key_word5
                                            // alongside it; otherwise the user is sent to
                                            // LoginActivity.
                                            if (uuid != null && uuid != "") {//上传至服务器
                                            PostFormBuilder formBuilder=OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/UserTagDetail");
                                            formBuilder.addParams("uuid", uuid);
                                            formBuilder.addParams("name0", name0);
                                            formBuilder.addParams("key_word0", key_word0);
                                            formBuilder.addParams("name1", name1);
                                            formBuilder.addParams("key_word1", key_word1);
                                            formBuilder.addParams("name2", name2);
                                            formBuilder.addParams("key_word2", key_word2);
                                            formBuilder.addParams("name3", name3);
                                            formBuilder.addParams("key_word3", key_word3);
                                            formBuilder.addParams("name4", name4);
                                            formBuilder.addParams("key_word4", key_word4);
                                            formBuilder.addParams("name5", name5);
                                            formBuilder.addParams("key_word5", key_word5);

                                            formBuilder.build().execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e) {
                                                    // On a network error a long toast is shown and the
                                                    // dialog stays open.
                                                    if (getContext() != null) {
                                                        Toast.makeText(view.getContext(),
                                                                "网络故障，请稍后!" , Toast.LENGTH_LONG).show();
                                                        Log.d("------","保存失败");
                                                    }
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    if (getContext() != null) {
                                                        JSONObject res = JSON.parseObject(response);
                                                        Log.d("-------","msg>> "+res.getString("msg"));
                                                        // Status 1 closes the dialog; any other status shows
                                                        // the server's msg text and leaves the dialog open.
                                                        if (res.getIntValue("status") == 1) {
                                                            dismissMyDialog();
                                                        }else {
                                                            String msg = res.getString("msg");
                                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            });

                                            }else {//跳到登陆界面
                                                // Starts the login screen, finishes the activity
                                                // passed in as context and then closes the dialog.
                                                Intent intent = new Intent();
                                                intent.setClass(context, LoginActivity.class);
                                                context.startActivity(intent);
                                                ((Activity) context).finish();
                                                dismissMyDialog();
                                            }
                                        }
                                    });

                                    // Created with the myDialog style, replacing any earlier
                                    // reference in the static field.
                                    myDialog = new Dialog(context,R.style.myDialog);

                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissMyDialog();
                                        }
                                    });
                                    myDialog.setContentView(view);
                                    // Touches outside the window do not close it; cancel, a status
                                    // 1 save reply and the login redirect each call
                                    // dismissMyDialog.
                                    myDialog.setCanceledOnTouchOutside(false);
                                    Window dialogWindow = myDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    // A fixed 275 by 441 dp window, converted with
                                    // DeviceUtils.dp2Px before being written back to the window
                                    // attributes.
                                    lp.width = DeviceUtils.dp2Px(275);
                                    lp.height = DeviceUtils.dp2Px(441);
                                    dialogWindow.setAttributes(lp);
                                    myDialog.show();
                                }
                            }
                        }
                    });

        } else {
            // Without a valid uuid no request is made, and a toast asks the user to log in again.
            ToastUtil.showToast(context, "获取用户信息失败，请重新登陆");
        }

    }


    /**
     * Binds one name field to its preview label and key field; i is the row index passed on to
     * clearRepeat.
     */
    private void editAddTextWatcher(EditText editText, final TextView yulan, final EditText key,final int i) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first character drives both outputs: typing Boss sets the preview and key to
                // B, and clearing the field sets both to empty text.
                int length = s.length();
                String temp = "";
                if (length >= 1) {
                    temp = String.valueOf(s.toString().charAt(0));
                }
                if(length >= 1) {
                    yulan.setText(temp);
                    key.setText(temp);
                }
                if (length <= 0) {
                    yulan.setText("");
                    key.setText("");
                }
                // Runs after the first-character copy, so its row-index replacement wins when a
                // first character repeats.
                clearRepeat(i,yulan,key,temp);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * First character of each non-empty name as recorded by clearRepeat, indexed by row; values
     * persist between calls.
     */
    private String keyData[] = new String[6];

    // 标签名首字重复时，用序号代替关键字和预览
    private void clearRepeat(int index, TextView yulan, EditText key,String str) {
        // Rescans all six rows on every keystroke, comparing each non-empty row only with the rows
        // above it. The first occurrence therefore keeps its letter and later duplicates get their
        // own index: names Apple, Bear and Ant give keys A, B and 2.
        for(int i = 0; i < 6; i++){
            if(editName[i] == null) Log.d("------",">> "+i+" is null");
            if (StringUtils.isValide(editName[i].getText().toString()))
            {
                keyData[i] = ""+editName[i].getText().toString().charAt(0);
                for (int j = 0; j < i; j++) {
                    if (keyData[i].equals(keyData[j])) {
                        editKey[i].setText(""+i);
                        // Qualified with the class name because the yulan parameter shadows the
                        // static array.
                        SetActivity.yulan[i].setText(""+i);
                    }
                }
            }
        }
    }
    public static boolean verify(String name,String key_word){

        return (name != null&&name != ""&&key_word != null&&key_word != ""
        );
    }
}
