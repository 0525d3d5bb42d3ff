/*
 * Tests the follow-up records tab of CustomerDetail against three records seeded on the server:
 * one with an active reminder, one with only a voice note, and one plain. It checks row content, a
 * row view reused for another position, voice playback toggling an animated background, a swipe
 * revealing the button that completes the reminder, and a row tap opening RemindDetail with the
 * record's id. The screen size is fixed so rows get a real width for the drag.
 */
package com.peltatix.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import crmserver.CrmServer;

/** Job 25: the follow-up records tab of CustomerDetail (GenJInRecordFragment with CeShiAdapter rows). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailRecordsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void listsRecordsPlaysAVoiceAndCompletesAReminderFromTheSwipeButton() {
        CrmServer.Customer customer = server.server().addCustomer(server.loggedIn("13800000005"), "孙七", "13900000005");
        // Server times are in seconds.
        long now = System.currentTimeMillis() / 1000;
        CrmServer.FollowUp reminded = server.server().addFollowUp(customer.cu_id, "约了周五见面", now - 3600);
        // The server keeps this object, so fields set here show in its answers, and its change to
        // is_remind shows at the end.
        reminded.is_remind = 1;
        // A reminder due one day ahead, so the row shows its reminder layout and the button to
        // complete it.
        reminded.remind_time = now + 86400;
        CrmServer.FollowUp voiceOnly = server.server().addFollowUp(customer.cu_id, "", now - 86400);
        voiceOnly.voice = "upload/voice/" + voiceOnly.fo_id + ".wav";
        voiceOnly.voice_length = "2";
        // Only these bytes are served at the voice path; playback length comes from the media info
        // provider below.
        server.server().files.put(voiceOnly.voice, new byte[]{'R', 'I', 'F', 'F'});
        CrmServer.FollowUp plain = server.server().addFollowUp(customer.cu_id, "电话没人接", now - 2 * 86400);
        // Every source reports 300 ms, so playback ends and the animation stops during the wait
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        CustomerDetail activity = Robolectric.buildActivity(CustomerDetail.class,
                new Intent().putExtra("cu_id", customer.cu_id)).setup().get();
        activity.findViewById(R.id.genjinRecord_customerdetail).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list_fragment_record);
        // Rows come newest first, from records made an hour, a day and two days ago.
        Ui.until(() -> list.isShown() && list.getChildCount() == 3);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("约了周五见面", ((TextView) first.findViewById(R.id.record_data_item1_recordContent)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.record_data_remindLayout).getVisibility());
        // the view of the last row, shown again for the first: its button and its tap go with the first record
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        // An active reminder labels the swipe button with the complete-reminder text.
        assertEquals("完成提醒", ((TextView) reused.findViewById(R.id.finishBtn)).getText().toString());
        ((SwipeLayout) reused.findViewById(R.id.swipe_fragment_record)).getSurfaceView().performClick();
        assertEquals(reminded.fo_id, Ui.started(RemindDetail.class).getStringExtra("fo_id"));
        TextView voice = (TextView) second.findViewById(R.id.record_data_item2_voiceLength);
        // The length is shown as voice_length followed by "s".
        assertEquals("2s", voice.getText().toString());
        voice.performClick();
        // The background becomes an AnimationDrawable while the voice plays and changes back when
        // it ends.
        Ui.until(() -> voice.getBackground() instanceof AnimationDrawable);
        Ui.until(() -> !(voice.getBackground() instanceof AnimationDrawable));

        SwipeLayout swipe = (SwipeLayout) first.findViewById(R.id.swipe_fragment_record);
        // The drag opens the swipe layout, so the finish button can take the click.
        Ui.dragLeft(swipe);
        Ui.until(() -> swipe.getOpenStatus() == SwipeLayout.Status.Open);
        TextView button = (TextView) first.findViewById(R.id.finishBtn);
        assertEquals("完成提醒", button.getText().toString());
        button.performClick();
        Ui.until(() -> "添加提醒".equals(button.getText().toString()));
        // Completing the reminder sets is_remind to 2 on the server, and the button switches to
        // the add-reminder text.
        assertEquals(2, reminded.is_remind);

        // Closed without animation, so the surface view takes the tap at once.
        swipe.close(false);
        swipe.getSurfaceView().performClick();
        Intent next = Ui.started(RemindDetail.class);
        assertEquals(reminded.fo_id, next.getStringExtra("fo_id"));
        // A tap on the row also passes a resourcePage extra to RemindDetail.
        assertTrue(next.hasExtra("resourcePage"));
    }
}
