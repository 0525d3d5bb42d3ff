package com.peltatix.crm.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 上传通讯录：每次启动时（已有读取联系人权限）把手机联系人的姓名和号码发给服务器一次，
 * 发完后结束自己。
 */
public class SendContactService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String uuid = getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid", null);
        if (!StringUtils.isValide(uuid) || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JSONArray array = new JSONArray();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!StringUtils.isValide(cursor.getString(1))) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("name", cursor.getString(0));
                object.put("mobile", StringUtils.getNumber(cursor.getString(1)));
                array.add(object);
            }
            cursor.close();
        }
        if (array.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10/crm2/index.php/Home/Index/SendContact")
                .addParams("uuid", uuid)
                .addParams("list", array.toJSONString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("SendContact", "网络错误");
                        stopSelf(startId);
                    }

                    @Override
                    public void onResponse(String response) {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
