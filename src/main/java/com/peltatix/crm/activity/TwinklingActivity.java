/*
 * Splash screen that decides where the app goes at launch. onCreate reads uuid, mobile and isFirst
 * from the "USER" preferences, then initToolbar calls initViews, which shows any cached start
 * image, asks the server for the current one, and schedules message 1 for 3000 ms later. When that
 * message arrives, a first launch swaps the splash image for a three-page guide whose last page
 * clears isFirst and opens StartActivity. Any other launch goes to MainActivity when uuid and
 * mobile are both valid and to StartActivity otherwise. The start image is downloaded to external
 * storage only when the server's upload time is newer than the one stored in the "STARTPAGE"
 * preferences.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.adapter.ViewPagerAdapter;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *  引导页显示
 *
 */
public class TwinklingActivity extends BaseActivity {

    private String uuid;
    private String mobile;
    private boolean isFirst = false;
    private ImageView twinklingImg;
    private ViewPager guideViewPager;

    /**
     * Created on the main thread; only message 1, sent by initEvent, is handled, so UI changes and
     * navigation happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(isFirst){//第一次打开app，显示引导页
                    twinklingImg.setVisibility(View.GONE);
                    guideViewPager.setVisibility(View.VISIBLE);
                    // On first launch the activity stays open with the guide pager and leaves only
                    // when feelBtn on the last page is pressed.
                    guideViewPager.setAdapter(new ViewPagerAdapter(getContext(),getPagers()));
                }else{//根据uuid和手机号跳转不同的页面
                    Intent intent;
                    // Both a uuid and a mobile are needed to skip the entry screen; a uuid alone,
                    // as after a demo, leads to StartActivity.
                    if(StringUtils.isValide(uuid) && StringUtils.isValide(mobile)) {
                        //设置uuid
                        CrmApplication.setUuid(uuid);
                        intent = new Intent(TwinklingActivity.this, MainActivity.class);
                    }else{
                        intent = new Intent(TwinklingActivity.this, StartActivity.class);
                    }
                    // CLEAR_TOP together with finish keeps the splash screen from showing again on
                    // Back.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    TwinklingActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window myWindow = this.getWindow();
        myWindow.setFlags(flag, flag);
        setContentView(R.layout.activity_twinkling);
        SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
        uuid = sp.getString("uuid",null);
        mobile = sp.getString("mobile",null);
        // Defaults to true when never stored, so a fresh install shows the guide; only the feelBtn
        // click writes false.
        isFirst = sp.getBoolean("isFirst",true);
        CrmApplication.setUuid(uuid);
        // initToolbar only calls initViews here, so this one call finds the views, loads the image
        // and starts the 3 s timer.
        initToolbar();
    }

    @Override
    public void initViews() {
        twinklingImg = (ImageView)findViewById(R.id.twinklingImg);
        guideViewPager = (ViewPager)findViewById(R.id.guideViewPager);
        //获取后台配置的背景图片链接
        getImgUrl();
        //界面跳转
        initEvent();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void refresh() {

    }

    private void initEvent(){
        // The delay runs independently of the image request; a newer image downloaded during this
        // launch is shown on the next launch, because getImgUrl has already decoded the cached
        // file.
        handler.sendEmptyMessageDelayed(1,3000);
    }

    private List<View> getPagers(){
        List<View> list = new ArrayList<>();
        ImageView img1 = new ImageView(this);
        // Each guide page fills the whole pager, and FIT_XY stretches the image to it.
        ViewGroup.LayoutParams params1=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        img1.setLayoutParams(params1);
        img1.setImageResource(R.mipmap.guide1);
        img1.setScaleType(ImageView.ScaleType.FIT_XY);
        list.add(img1);

        ImageView img2 = new ImageView(this);
        ViewGroup.LayoutParams params2=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        img2.setLayoutParams(params2);
        img2.setImageResource(R.mipmap.guide2);
        img2.setScaleType(ImageView.ScaleType.FIT_XY);
        list.add(img2);

        View view3 = getLayoutInflater().inflate(R.layout.guide_last_page,null);
        view3.findViewById(R.id.feelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Written only here, so the guide keeps appearing on every launch until a user
                // reaches the last page and taps the button.
                editor.putBoolean("isFirst",false);
                editor.commit();
                Intent intent = new Intent(TwinklingActivity.this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                TwinklingActivity.this.finish();
            }
        });
        list.add(view3);
        return list;
    }

    /**
     * 判断是否需要更新
     * @param newTime
     * @return
     */
    private boolean updateImage(long newTime){
        SharedPreferences sp = getSharedPreferences("STARTPAGE", MODE_PRIVATE);
        //获取图片时间
        long time = sp.getLong("startImageTime",-1);
        // -1 means no image time was ever stored; for example, a stored 1000 against a server 1200
        // gives true, while an equal time gives false.
        return time == -1 || time<newTime;
    }

    private void getImgUrl() {
        SharedPreferences sp = getSharedPreferences("STARTPAGE", MODE_PRIVATE);
        //获取图片名称
        String name = sp.getString("startImageName",null);
        if(StringUtils.isValide(name)) {
            // decodeFile returns null when the file is missing or unreadable, and
            // setImageBitmap(null) just leaves the view without a bitmap.
            Bitmap bitmap = null;
            try {
                String folderPath = Environment.getExternalStorageDirectory()+ File.separator+"CRM/image"+File.separator+name;
                bitmap = BitmapFactory.decodeFile(folderPath);
                twinklingImg.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/StartPage").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject root = JSON.parseObject(response);
                    JSONObject jsonObject = root.getJSONObject("info");
                    // start_img is a path relative to the server's crm2 base, which is prefixed
                    // below to form the full URL.
                    String uel = jsonObject.getString("start_img");
                    long time = jsonObject.getLongValue("upload_time");
                    if(updateImage(time)) {
                        String imgUrl = "http://203.0.113.10/crm2/" + uel;
                        // The suffix is taken from the last dot, so "upload/a.jpg" gives ".jpg";
                        // with no dot, substring(-1) throws and the catch below logs it.
                        int index = uel.lastIndexOf(".");
                        String suffix = uel.substring(index);
                        getImgFile(imgUrl,suffix,time);
                    }
                } catch (Exception e) {
                    Log.d("----", "解析错误");
                }
            }
        });
    }

    /**
     * 将图片下载到本地
     * @param url
     * {@link String}
     */
    private void getImgFile(String url, final String suffix, final long time){
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "CRM/image" +File.separator;
        // Saved as "startImage" plus the suffix, so a new download with the same suffix replaces
        // the earlier file.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(folderPath,"startImage"+suffix) {
            @Override
            public void inProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d("----", "网络错误");
            }

            @Override
            public void onResponse(File response) {
                Log.d("-----","图片获取成功");
                SharedPreferences sp = getSharedPreferences("STARTPAGE", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // The name and time are stored only after a successful download, so a failed
                // download is retried on the next launch because the old time stays older.
                edit.putString("startImageName","startImage"+suffix);
                edit.putLong("startImageTime",time);
                edit.commit();
            }
        });
    }
}
