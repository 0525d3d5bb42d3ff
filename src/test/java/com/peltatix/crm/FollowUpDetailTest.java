/*
 * Tests the follow-up detail screen against the in-process CrmServer that ServerRule provides,
 * under Robolectric. setUp logs a user in and adds one customer. followUp() then adds a record
 * with a pending reminder, and open() launches the screen with that record's fo_id. The tests move
 * the main looper's clock to watch the countdown. They click set_remind and then check both the
 * screen and the server record's is_remind field, which the assertions show as 1 pending, 2
 * completed and 0 cancelled.
 */
package com.peltatix.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peltatix.crm.activity.SetRemind;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import crmserver.CrmServer;

/** Job 26: a follow-up's detail (opened with its fo_id, as a reminder notification and SetRemind open it). */
@RunWith(RobolectricTestRunner.class)
public class FollowUpDetailTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CrmServer.Customer customer;

    @Before
    public void setUp() {
        customer = server.server().addCustomer(server.loggedIn("13800000002"), "李四", "13900000002");
        // Every media source reports a 300 ms duration and no preparation delay, so a voice clip
        // finishes within a short looper run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private CrmServer.FollowUp followUp(String content, long remindIn) {
        long now = System.currentTimeMillis() / 1000;
        // The record is dated an hour back, and its reminder fields are set on the server object
        // only after it has been added.
        CrmServer.FollowUp f = server.server().addFollowUp(customer.cu_id, content, now - 3600);
        f.is_remind = 1;
        // remindIn is in seconds from now, so 600 gives a countdown that starts at 00:10:00.
        f.remind_time = now + remindIn;
        return f;
    }

    private FollowUpDetail open(CrmServer.FollowUp f) {
        FollowUpDetail activity = Robolectric.buildActivity(FollowUpDetail.class,
                new Intent().putExtra("fo_id", f.fo_id)).setup().get();
        // An empty record date means the server's answer has not yet been shown, so the tests wait
        // until it is filled.
        Ui.until(() -> !Ui.text(activity, R.id.recordDate).isEmpty());
        return activity;
    }

    @Test
    public void anUnknownRecordShowsTheServersMessage() {
        // No record has this fo_id, so the screen gets an error answer instead of a record.
        FollowUpDetail activity = Robolectric.buildActivity(FollowUpDetail.class,
                new Intent().putExtra("fo_id", "999999")).setup().get();
        Ui.until(() -> Ui.tip() != null);
        assertEquals("跟进记录不存在", Ui.tip());
        // The date stays empty because nothing from a record was shown.
        assertEquals("", Ui.text(activity, R.id.recordDate));
    }

    @Test
    public void countsDownToTheReminderThenCompletesIt() {
        CrmServer.FollowUp f = followUp("约好下午签合同", 600);
        FollowUpDetail activity = open(f);
        assertEquals("约好下午签合同", Ui.text(activity, R.id.record_data_item1_recordContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txdjsLayout).getVisibility());
        String left = Ui.text(activity, R.id.cutdownTime);
        assertTrue(left, left.matches("00:(10:00|09:\\d\\d)")); // less the seconds a slow machine took to open it
        assertEquals("取消提醒", Ui.text(activity, R.id.set_remind));

        // After 5 of the 10 minutes pass, under 5 minutes remain, so the hours and minutes read
        // 00:0x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Ui.text(activity, R.id.cutdownTime).startsWith("00:0"));
        // Six more minutes carry the clock past the reminder time, which is 11 minutes after the
        // 10 set. The countdown stops at zero, and the button switches from cancel to complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals("00:00:00", Ui.text(activity, R.id.cutdownTime));
        assertEquals("完成提醒", Ui.text(activity, R.id.set_remind));

        // Once the reminder time has passed, the click completes the reminder: the server marks it
        // 2 and the layout swaps the countdown for the no-countdown view.
        activity.findViewById(R.id.set_remind).performClick();
        Ui.until(() -> "设置提醒".equals(Ui.text(activity, R.id.set_remind)));
        assertEquals(2, f.is_remind);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_data_remindLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notxdjs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txdjsLayout).getVisibility());
    }

    @Test
    public void playsAVoiceOnlyRecordCancelsItsReminderThenOffersToSetOne() {
        // 2 * 86400 is two days, shown as "2天 00:00:00" or a few seconds less.
        CrmServer.FollowUp f = followUp("", 2 * 86400);
        f.voice = "upload/voice/" + f.fo_id + ".wav";
        f.voice_length = "4";
        // The server serves only these four bytes for the voice path; the playback length comes
        // from the media info provider set up above.
        server.server().files.put(f.voice, new byte[]{'R', 'I', 'F', 'F'});
        FollowUpDetail activity = open(f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.type_two).getVisibility());
        assertTrue(Ui.text(activity, R.id.cutdownTime).matches("2天 00:00:00|1天 23:5\\d:\\d\\d"));

        TextView voice = (TextView) activity.findViewById(R.id.onlyvoice);
        assertEquals("4s", voice.getText().toString());
        voice.performClick();
        // While the clip plays, the view's background is an animation; it returns to a plain one
        // when playback ends.
        Ui.until(() -> voice.getBackground() instanceof AnimationDrawable);
        Ui.until(() -> !(voice.getBackground() instanceof AnimationDrawable));

        // The reminder is still pending, so this click cancels it rather than completing it: the
        // server marks it 0 and hides the reminder row.
        activity.findViewById(R.id.set_remind).performClick();
        Ui.until(() -> "设置提醒".equals(Ui.text(activity, R.id.set_remind)));
        assertEquals(0, f.is_remind);
        assertEquals(View.GONE, activity.findViewById(R.id.record_data_remindLayout).getVisibility());

        // With no reminder left, the same button opens SetRemind for this record.
        activity.findViewById(R.id.set_remind).performClick();
        Intent next = Ui.started(SetRemind.class);
        assertEquals(f.fo_id, next.getStringExtra("fo_id"));
    }
}
