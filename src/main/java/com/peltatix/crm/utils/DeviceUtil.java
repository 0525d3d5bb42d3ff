package com.peltatix.crm.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity.
 */
public class DeviceUtil {

    /**
     * The device's ANDROID_ID, which needs no permission.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
