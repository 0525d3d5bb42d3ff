/*
 * One Robolectric test for the important-customer list, run against ServerRule's fake server, plus
 * a helper that plays a touch sequence into a view. Of the two customers, only the one with
 * import_status 1 is listed. Its row must show the name and tag, open the detail, dial after a
 * confirmation, start a follow-up, and slide open and shut under a drawn finger.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.confirmDialog;
import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;

/** Important customers (job 17). */
@RunWith(RobolectricTestRunner.class)
public class ImportantCustomerTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheImportantCustomersAndRowsOpenDetailDialOrWriteAFollowUp() {
        String uuid = server.loggedIn("13800000000");
        server.server().addCustomer(uuid, "李四", "13900000002");
        CrmServer.Customer important = server.server().addCustomer(uuid, "张三", "13900000001");
        // import_status 1 puts this customer on the list, and tag "4" shows as 重; the other
        // customer is left out, as the count of 1 checks.
        important.import_status = 1;
        important.tag_id = "4";
        server.server().addFollowUp(important.cu_id, "约了下周见面", 1700000000);

        ImportantCustomer activity = Robolectric.buildActivity(ImportantCustomer.class).setup().get();
        ListView list = activity.findViewById(R.id.list_important_customer);
        until(() -> list.getAdapter().getCount() == 1);
        // Makes the ListView build its rows, so getChildAt(0) returns one.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("张三", text(row, R.id.name_kehu));
        assertEquals("重", text(row, R.id.tag_kehu));
        assertEquals(View.GONE, activity.findViewById(R.id.noContent).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent detail = Ui.started(CustomerDetail.class);
        assertEquals(important.cu_id, detail.getStringExtra("cu_id"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.call_kehu).performClick();
        // The call intent is started only after the confirmation, with the permission already
        // granted.
        confirmDialog();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        row.findViewById(R.id.holder).performClick();
        Intent followUp = Ui.started(EditGenJIn.class);
        assertEquals(important.cu_id, followUp.getStringExtra("cu_id"));

        // a finger drawn 60px left opens the row by 60px; the next one, put down elsewhere, closes it by the 30px it moves
        swipe(list, row.getHeight() / 2f, 60, 25, 0, 0);
        assertEquals(60, row.getScrollX());
        swipe(list, row.getHeight() / 2f, 30, 60);
        assertEquals(30, row.getScrollX());
    }

    /** Down at the first x, moves to the next ones, up at the last when there are more than two. */
    private static void swipe(View list, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // For (60, 25, 0, 0) this gives down, move, move, up; for (30, 60) it gives down then
            // move, so the second swipe never lifts.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 && i > 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and come 10 ms apart; each is recycled after
            // dispatch.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
