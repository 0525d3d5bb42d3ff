package com.peltatix.crm.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.peltatix.crm.R;
import com.peltatix.crm.widgets.FloatView;

/**
 * Shows and hides the floating demo badge (FloatView) over the app's screens. The badge is a
 * system overlay window, so it stays while the user moves between screens; tapping it leaves the
 * demo.
 */
public class WindowUtils {

    private static WindowManager windowManager;
    private static FloatView floatView;

    public static void showPopupWindow(Context context) {
        if (floatView != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = DeviceUtils.getStatusBarHeight(appContext) + DeviceUtils.dp2Px(appContext, 120);
        // FloatView sets the width and height of params.
        FloatView view = new FloatView(appContext, params);
        view.setImageResource(R.drawable.float_demo_badge);
        view.setContentDescription("退出演示");
        try {
            windowManager.addView(view, params);
            floatView = view;
        } catch (RuntimeException e) {
            // The user has not allowed the app to draw over other apps.
            e.printStackTrace();
        }
    }

    public static void hidePopupWindow() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
