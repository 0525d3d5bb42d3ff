package com.peltatix.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltatix.crm.wheel.widget.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the app's answers (posted to the main looper), views, the next screen. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper, its clock keeping pace with the real one, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            hold(10);
        }
    }

    /** Lets real time pass while the main looper runs. */
    public static void hold(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until no HTTP call of the app is running and their answers have been handled. */
    public static void settle() {
        okhttp3.Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        until(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and checks its class. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the service the app started, as the system would. */
    public static <T extends Service> ServiceController<T> startedService(Class<T> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the tip TipUtil shows at the top of a screen, or null without one. */
    public static String tip() {
        PopupWindow popup = popup();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        TextView text = (TextView) popup.getContentView().findViewById(R.id.tip_util_text);
        return text == null ? null : text.getText().toString();
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Turns the wheel of the latest popup to the item and clicks the popup's confirm button. */
    public static void pick(int wheel, int item) {
        View picker = popup().getContentView();
        ((WheelView) picker.findViewById(wheel)).setCurrentItem(item);
        picker.findViewById(R.id.btn_confirm).performClick();
    }

    /** The date wheels' item of the next Sunday after today (1 to 7), where item 0 is today. */
    public static int nextSunday() {
        return 8 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** Clicks the confirm button of the latest dialog built on delete_customer_dialog_layout or calltiplayout. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtnDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the toolbar's back arrow. */
    public static void back(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** A RecyclerView row as its adapter builds it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A ListView row as its adapter builds it. */
    public static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn from near the right edge to the middle, across the view's middle. */
    public static void dragLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() - 10 - Math.min(i, steps) * (view.getWidth() / 2f - 10) / steps;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
