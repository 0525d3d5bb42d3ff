package com.peltatix.crm.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;

/**
 * Dialogs shared by lists.
 */
public class MyDialogUtils {

    /**
     * Shows the dial dialog for the number, as the customer detail screen has it: "拨号" calls the
     * number (when the app may call), queues the call for upload and, on Wi-Fi, announces it with
     * the "crmOneRecordAdd" broadcast; the other button closes the dialog.
     */
    public static void createTipDialog(final Context context, final String mobile) {
        final Dialog tipDialog = new Dialog(context, R.style.myDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.calltiplayout, null);
        TextView tip = (TextView) view.findViewById(R.id.tipContent);
        tip.setText(mobile);
        Button deleteBtn = (Button) view.findViewById(R.id.deleteBtnDialog);
        deleteBtn.setText("拨号");
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtnDialog);
        cancelBtn.setOnClickListener(v -> tipDialog.dismiss());
        deleteBtn.setOnClickListener(v -> {
            tipDialog.dismiss();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                context.startActivity(intentCall);
                SynchronousCallRecordsEntity entity = new SynchronousCallRecordsEntity();
                entity.setMobile(mobile);
                entity.setTime(System.currentTimeMillis() / 1000 + "");
                entity.setStatus(2);
                DBManager.getInstance(context).insertCallRecords(entity);
                if (NetUtil.getNetworkState(context) == NetUtil.NETWORK_WIFI) {
                    Intent intent = new Intent();
                    intent.setAction("crmOneRecordAdd");
                    context.sendBroadcast(intent);
                }
            }
        });
        tipDialog.setContentView(view);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }
}
