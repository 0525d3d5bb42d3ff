package com.peltatix.crm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltatix.crm.R;

/**
 * A tip that shows for 2 s across the top of the anchor (a screen's content under its toolbar,
 * ToolbarHelper.getContentView()). A new tip replaces the one showing.
 */
public class TipUtil {

    private static final long SHOW_MILLIS = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable hide = TipUtil::cancelCustomerToast;
    private static PopupWindow tip;

    public static void showToast(Context context, String text, View anchor) {
        showToast(context, 0, text, anchor);
    }

    /**
     * The tip with an icon before the text.
     */
    public static void showToast(Context context, int iconRes, String text, View anchor) {
        cancelCustomerToast();
        View view = LayoutInflater.from(context).inflate(R.layout.tip_util_layout, null);
        ((TextView) view.findViewById(R.id.tip_util_text)).setText(text);
        if (iconRes != 0) {
            ImageView icon = (ImageView) view.findViewById(R.id.tip_util_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(false);
        tip = popup;
        if (anchor.getWindowToken() != null) {
            show(popup, anchor);
        } else {
            // Not on screen yet (e.g. called from onCreate): show once it is attached.
            anchor.post(() -> {
                if (tip == popup) {
                    show(popup, anchor);
                }
            });
        }
        handler.postDelayed(hide, SHOW_MILLIS);
    }

    /**
     * Hides the tip showing, if any (a screen calls it when it closes).
     */
    public static void cancelCustomerToast() {
        handler.removeCallbacks(hide);
        if (tip != null) {
            if (tip.isShowing()) {
                tip.dismiss();
            }
            tip = null;
        }
    }

    private static void show(PopupWindow popup, View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
    }
}
