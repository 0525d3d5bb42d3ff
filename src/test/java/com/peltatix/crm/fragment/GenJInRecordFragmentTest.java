/*
 * Drives CustomerDetail on a 1500dp-tall screen against the fake CrmServer that ServerRule holds,
 * opens the follow-up tab and checks GenJInRecordFragment. The first test loads 30 follow-ups,
 * each with a voice length, and scrolls the list. It clears every visible voice background, then
 * calls updateUIHaveContent with an adapter position and expects only the matching visible row to
 * get the voice icon. The second test holds the server lock so a reload stalls, taps a row in the
 * meantime, and then lets the reload return no records.
 */
package com.peltatix.crm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.RemindDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import crmserver.CrmServer;

/** The follow-up tab resets the voice icon of the row the adapter names, also when the list is scrolled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class GenJInRecordFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void voiceIconResetReachesTheNamedRowOfAScrolledList() {
        String uuid = server.loggedIn("13800000000");
        CrmServer.Customer customer = server.server().addCustomer(uuid, "张三", "13912345678");
        for (int i = 0; i < 30; i++) {
            // Timestamps start at 1700000000 seconds and step back one hour per follow-up.
            CrmServer.FollowUp followUp = server.server().addFollowUp(customer.cu_id, "跟进" + i, 1700000000 - i * 3600);
            followUp.voice_length = "5";
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetail.class).putExtra("cu_id", customer.cu_id);
        CustomerDetail detail = Robolectric.buildActivity(CustomerDetail.class, intent).setup().get();
        detail.findViewById(R.id.genjinRecord_customerdetail).performClick();
        ListView list = detail.findViewById(R.id.list_fragment_record);
        // Waits until all 30 follow-ups from the server are in the adapter.
        Ui.until(() -> list.getAdapter().getCount() == 30);
        list.setSelection(20);
        // Waits for the scroll to take effect, so the first visible position is past 0.
        Ui.until(() -> list.getFirstVisiblePosition() > 0);
        int first = list.getFirstVisiblePosition();
        // Clears every visible voice background, so that only a row the fragment redraws has one
        // afterwards.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.record_data_item1_voiceLength).setBackground(null);
        }

        GenJInRecordFragment fragment = (GenJInRecordFragment) detail.getSupportFragmentManager().findFragmentByTag("genJInRecordFragment");
        // Adapter position first + 2 is child index 2, because child views are numbered from the
        // first visible position.
        fragment.updateUIHaveContent(first + 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View voice = list.getChildAt(i).findViewById(R.id.record_data_item1_voiceLength);
            if (i == 2) {
                assertEquals(R.mipmap.icon_3_12yuyin, shadowOf(voice.getBackground()).getCreatedFromResId());
            } else {
                assertNull(voice.getBackground());
            }
        }
        // The position lies past the last visible child, so the call has no row to redraw; the
        // test only requires that it does not throw.
        fragment.updateUIHaveContent(first + list.getChildCount() + 2); // scrolled out of sight: nothing to redraw
    }

    @Test
    public void aRowTappedWhileReloadingOpensItsRecordAndAReloadWithoutRecordsShowsTheEmptyView() {
        CrmServer s = server.server();
        CrmServer.Customer customer = s.addCustomer(server.loggedIn("13800000000"), "张三", "13912345678");
        CrmServer.FollowUp followUp = s.addFollowUp(customer.cu_id, "跟进", 1700000000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetail.class).putExtra("cu_id", customer.cu_id);
        ActivityController<CustomerDetail> controller = Robolectric.buildActivity(CustomerDetail.class, intent).setup();
        controller.get().findViewById(R.id.genjinRecord_customerdetail).performClick();
        ListView list = controller.get().findViewById(R.id.list_fragment_record);
        Ui.until(() -> list.getAdapter().getCount() == 1);
        Ui.settle();
        synchronized (s) { // the reload gets no answer while the test holds the server
            s.followUps.remove(followUp.fo_id);
            // Pausing and resuming starts a reload, which will find the follow-up already removed.
            controller.pause().resume();
            // Taps the row that is still shown from the first load.
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        // The tap opens RemindDetail with the tapped follow-up's fo_id, even though the server no
        // longer has it.
        assertEquals(followUp.fo_id, Ui.started(RemindDetail.class).getStringExtra("fo_id"));
        // Once the lock is released, the reload answers with no records and the list empties.
        Ui.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.noContent).getVisibility());
    }
}
