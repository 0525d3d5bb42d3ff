/*
 * Matches mobile numbers against a fixed pattern and asks the PackageManager whether a package is
 * installed.
 */
package com.peltatix.crm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * Checks on phone numbers and installed apps.
 */
public class MyTools {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits, 1 then 3 to 9.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for an absent package, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
