package com.peltatix.crm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * 上传拨号记录：启动时以及每次收到 "crmOneRecordAdd" 广播时，把数据库里还没上传的拨号记录
 * （status 2）逐条发给服务器，服务器返回 status 1 后从数据库删除该条。
 */
public class SendCallRecordsService extends Service {
    // 正在上传的记录（号码,时间），避免同一条在返回前被重复发送
    private final Set<String> sending = new HashSet<>();

    private BroadcastReceiver recordAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendCallRecords();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(recordAddReceiver, new IntentFilter("crmOneRecordAdd"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendCallRecords();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(recordAddReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendCallRecords() {
        String uuid = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid", null);
        List<SynchronousCallRecordsEntity> list = DBManager.getInstance(getApplicationContext()).queryCallRecords(2);
        if (!StringUtils.isValide(uuid) || list == null) {
            return;
        }
        for (SynchronousCallRecordsEntity entity : list) {
            final String key = entity.getMobile() + "," + entity.getTime();
            if (!sending.add(key)) {
                continue;
            }
            OkHttpUtils.post()
                    .url("http://203.0.113.10/crm2/index.php/Home/Index/SendCallRecords")
                    .addParams("uuid", uuid)
                    .addParams("mobile", entity.getMobile())
                    .addParams("time", entity.getTime())
                    .addParams("status", entity.getStatus() + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            sending.remove(key);
                            Log.e("SendCallRecords", "网络错误");
                        }

                        @Override
                        public void onResponse(String response) {
                            sending.remove(key);
                            try {
                                if (JSON.parseObject(response).getIntValue("status") == 1) {
                                    DBManager.getInstance(getApplicationContext()).delCallRecords(entity);
                                }
                            } catch (Exception e) {
                                Log.e("SendCallRecords", "服务器错误");
                            }
                        }
                    });
        }
    }
}
