package com.peltatix.crm.utils.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.peltatix.crm.FollowUpDetail;
import com.peltatix.crm.MainActivity;
import com.peltatix.crm.utils.StringUtils;

/**
 * 极光推送的接收器：自定义消息在主界面位于前台时转给 MainActivity 的 MessageReceiver；
 * 点开提醒通知时打开通知附加字段 fo_id 对应的跟进详情。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            if (MainActivity.isForeground) {
                Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
                msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
                context.sendBroadcast(msgIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String foId = null;
            try {
                foId = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).getString("fo_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isValide(foId)) {
                Intent detail = new Intent(context, FollowUpDetail.class);
                detail.putExtra("fo_id", foId);
                detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(detail);
            }
        }
    }
}
