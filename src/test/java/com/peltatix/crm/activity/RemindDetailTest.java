/*
 * Drives the reminder detail screen against the fake CRM server that ServerRule provides. setUp
 * seeds one customer and a follow-up that has its reminder on, a weekly repeat and a voice clip.
 * It then opens RemindDetail with that fo_id and waits for the customer's name to appear. The
 * tests read the shown fields, play the clip and change the time or frequency through the wheel
 * pickers. They check that leaving the screen writes the change into the same FollowUp object the
 * server holds, so a save shows up as a field change on it.
 */
package com.peltatix.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.utils.TimeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import crmserver.CrmServer;

/** Job 29: a reminder's detail, opened from the reminders tab (fo_id, resourcePage "RemindFragment"). */
@RunWith(RobolectricTestRunner.class)
public class RemindDetailTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CrmServer.Customer customer;
    private CrmServer.FollowUp followUp;
    private RemindDetail activity;

    @Before
    public void setUp() {
        customer = server.server().addCustomer(server.loggedIn("13800000004"), "赵六", "13900000004");
        // Times are whole seconds. The follow-up is dated ten minutes back (now - 600) and the
        // reminder one hour ahead (now + 3600), so the reminder is still pending when the screen
        // opens.
        long now = System.currentTimeMillis() / 1000;
        followUp = server.server().addFollowUp(customer.cu_id, "确认发货时间", now - 600);
        followUp.is_remind = 1;
        followUp.remind_time = now + 3600;
        followUp.repeat = 2;
        // The voice path is built from fo_id, and a few bytes are put under that path in the
        // server's file map so the screen has a clip to download.
        followUp.voice = "upload/voice/" + followUp.fo_id + ".wav";
        followUp.voice_length = "5";
        server.server().files.put(followUp.voice, new byte[]{'R', 'I', 'F', 'F'});
        // Every media source reports a 300 ms duration with no preparation delay, so playback ends
        // quickly and the playing animation can be seen to go away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // resourcePage tells the screen it was opened from the reminders list. Both extras are in
        // the intent before setup() runs onCreate.
        activity = Robolectric.buildActivity(RemindDetail.class, new Intent().putExtra("fo_id", followUp.fo_id)
                .putExtra("resourcePage", "RemindFragment")).setup().get();
        Ui.until(() -> "赵六".equals(Ui.text(activity, R.id.tv_follow_customer_name)));
    }

    /**
     * Opens the date wheel from the time row, turns it the given number of days from today and
     * returns the text the screen then shows. Callers turn that text back into seconds with
     * TimeUtil.getLong.
     */
    private String pickTimeDaysAhead(int days) {
        activity.findViewById(R.id.tag_remind_time).performClick();
        Ui.pick(R.id.tag_date_picker, days);
        return Ui.text(activity, R.id.tv_remind_time);
    }

    @Test
    public void showsTheReminderPlaysItsVoiceAndSavesANewTimeWhenLeaving() {
        assertEquals("确认发货时间", Ui.text(activity, R.id.remindDetail_content));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbx_is_remind)).isChecked());
        assertEquals("每周", Ui.text(activity, R.id.tv_repea_time));
        assertEquals(TimeUtil.getRemindTime(String.valueOf(followUp.remind_time)), Ui.text(activity, R.id.tv_remind_time));

        TextView voice = (TextView) activity.findViewById(R.id.voiceBtn);
        assertEquals("5s", voice.getText().toString());
        View playing = activity.findViewById(R.id.donghuayuyin);
        Ui.settle(); // the clip downloaded: a tap before that only says "播放失败"
        voice.performClick();
        assertEquals(View.VISIBLE, playing.getVisibility());
        Ui.until(() -> voice.getVisibility() == View.VISIBLE && playing.getVisibility() == View.GONE);

        // Picking the coming Sunday makes the text carry that weekday. Turning the shown text into
        // seconds and formatting it again must give the same text, so nothing was cut off.
        String picked = pickTimeDaysAhead(Ui.nextSunday());
        assertEquals(TimeUtil.getRemindTime(TimeUtil.getLong(picked)), picked); // "周日" whole
        // Leaving is what saves. After back the activity finishes, the server's remind_time equals
        // the picked time, and repeat stays at 2.
        Ui.back(activity);
        Ui.until(activity::isFinishing);
        assertEquals(Long.parseLong(TimeUtil.getLong(picked)), followUp.remind_time);
        assertEquals(2, followUp.repeat);
    }

    @Test
    public void aNewYearDayAndAFrequencyConfirmedUnturnedAreSavedAsShown() {
        Calendar day = Calendar.getInstance(); // the next 1 January, if the wheel's 180 days reach it
        // ahead is the days left in the year plus one, which lands on 1 January; on day 300 of a
        // 365-day year it is 66. Math.min caps it at 179, the last day the 180-day wheel reaches,
        // so early in the year an ordinary day is picked instead.
        int ahead = Math.min(179, day.getActualMaximum(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR) + 1);
        day.add(Calendar.DATE, ahead);
        String picked = pickTimeDaysAhead(ahead);
        // The first ten characters of the shown time must be the picked day's date in yyyy/MM/dd
        // form.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(day.getTime()), picked.substring(0, 10));

        activity.findViewById(R.id.tag_repeat_time).performClick();
        // The frequency wheel is turned to item 3 first. The popup is then opened again and
        // confirmed without turning, so the screen must store what it shows: the first item, saved
        // as repeat 0.
        Ui.pick(R.id.tag_company_pop, 3);
        activity.findViewById(R.id.tag_repeat_time).performClick();
        Ui.popup().getContentView().findViewById(R.id.btn_confirm).performClick(); // the wheel is back on its first item
        assertEquals("永不", Ui.text(activity, R.id.tv_repea_time));
        Ui.back(activity);
        Ui.until(activity::isFinishing);
        assertEquals(Long.parseLong(TimeUtil.getLong(picked)), followUp.remind_time);
        assertEquals(0, followUp.repeat);
    }

    @Test
    public void aRefusedSaveOffersARetry() {
        String picked = pickTimeDaysAhead(1);
        // Removing the follow-up from the server makes the save on leaving fail, which must keep
        // the activity open and show the retry dialog.
        server.server().followUps.remove(followUp.fo_id);
        activity.onBackPressed();
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您修改的内容因网络原因未保存成功，确定离开本页面？", ((TextView) dialog.findViewById(R.id.tipContent)).getText().toString());
        assertFalse(activity.isFinishing());

        // The record is put back before the dialog's button is pressed, so the retried save
        // succeeds, the activity finishes and the picked time lands on the record.
        server.server().followUps.put(followUp.fo_id, followUp);
        dialog.findViewById(R.id.deleteBtnDialog).performClick();
        Ui.until(activity::isFinishing);
        assertEquals(Long.parseLong(TimeUtil.getLong(picked)), followUp.remind_time);
    }

    @Test
    public void cancelsTheReminderAndOpensTheCustomer() {
        // The toolbar's right button starts CustomerDetail with the customer's cu_id. The cancel
        // button then clears is_remind on the server and closes the screen.
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        Intent next = Ui.started(CustomerDetail.class);
        assertEquals(customer.cu_id, next.getStringExtra("cu_id"));

        activity.findViewById(R.id.cancelRemindBtn).performClick();
        Ui.until(activity::isFinishing);
        assertEquals(0, followUp.is_remind);
    }
}
