/*
 * Tests the set-reminder screen, opened with a follow-up's fo_id. setUp seeds a follow-up with its
 * reminder on, due in two hours with a daily repeat, and waits until the screen shows that
 * frequency. The tests change the time, the frequency or the switch, save with the toolbar's right
 * button and read the saved values off the server's FollowUp object. The back key with unsaved
 * changes first asks in a dialog.
 */
package com.peltatix.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.peltatix.crm.FollowUpDetail;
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
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;

/** Job 27: setting a follow-up's reminder (opened from FollowUpDetail with the fo_id). */
@RunWith(RobolectricTestRunner.class)
public class SetRemindTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CrmServer.FollowUp followUp;
    private SetRemind activity;

    @Before
    public void setUp() {
        CrmServer.Customer customer = server.server().addCustomer(server.loggedIn("13800000003"), "王五", "13900000003");
        long now = System.currentTimeMillis() / 1000;
        followUp = server.server().addFollowUp(customer.cu_id, "发报价单", now - 600);
        followUp.is_remind = 1;
        // 7200 s is two hours ahead. repeat 1 is the daily setting that the setUp wait looks for
        // in the frequency text.
        followUp.remind_time = now + 7200;
        followUp.repeat = 1;
        activity = Robolectric.buildActivity(SetRemind.class, new Intent().putExtra("fo_id", followUp.fo_id)).setup().get();
        Ui.until(() -> "每天".equals(Ui.text(activity, R.id.tv_repetition_frequency)));
    }

    @Test
    public void changesTheTimeAndFrequencyThenShowsTheFollowUp() {
        assertTrue(((CheckBox) activity.findViewById(R.id.chekBoxBtn)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_remind).getVisibility());
        assertEquals(TimeUtil.getRemindTime(String.valueOf(followUp.remind_time)), Ui.text(activity, R.id.tv_remind_time));

        activity.findViewById(R.id.label_remind_time).performClick();
        // The wheel is turned by Ui.nextSunday days so the text carries the Sunday weekday. That
        // text is checked by converting it to seconds with TimeUtil and formatting it again.
        Ui.pick(R.id.tag_date_picker, Ui.nextSunday());
        String picked = Ui.text(activity, R.id.tv_remind_time);
        assertEquals(TimeUtil.getRemindTime(TimeUtil.getLong(picked)), picked); // "周日" whole

        activity.findViewById(R.id.label_repetition_frequency).performClick();
        // Item 3 of the frequency wheel shows the monthly text and is stored as repeat 3.
        Ui.pick(R.id.tag_company_pop, 3);
        assertEquals("每月", Ui.text(activity, R.id.tv_repetition_frequency));

        activity.findViewById(R.id.toolbar_helper_right).performClick();
        Ui.until(activity::isFinishing);
        assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.parseLong(TimeUtil.getLong(picked)), followUp.remind_time);
        assertEquals(3, followUp.repeat);
        assertEquals(1, followUp.is_remind);
        // After saving, the screen starts FollowUpDetail for the same fo_id with
        // FLAG_ACTIVITY_CLEAR_TOP, so an existing detail screen is brought back rather than
        // stacked.
        Intent next = Ui.started(FollowUpDetail.class);
        assertEquals(followUp.fo_id, next.getStringExtra("fo_id"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void switchingOffAsksBeforeLeavingAndSavesTheReminderOff() {
        // Unchecking the switch hides the time rows as INVISIBLE, not GONE.
        activity.findViewById(R.id.chekBoxBtn).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_remind).getVisibility());
        Ui.back(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's cancel button keeps the screen open. The toolbar save then clears is_remind
        // and leaves repeat at its old value of 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtnDialog).performClick();
        assertTrue(!activity.isFinishing());

        activity.findViewById(R.id.toolbar_helper_right).performClick();
        Ui.until(activity::isFinishing);
        assertEquals(0, followUp.is_remind);
        assertEquals(1, followUp.repeat);
    }
}
