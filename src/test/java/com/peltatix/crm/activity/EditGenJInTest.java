/*
 * Robolectric tests for writing a follow-up, run against ServerRule's fake server with a fake
 * microphone and a media player whose every clip lasts 300 ms. Each test opens EditGenJIn with or
 * without a cu_id and fills in text, a voice recording or a reminder. It then presses the
 * toolbar's right button and reads the stored follow-up back from the server. The voice tests
 * drive the record button with touch events, hold it and let go. They then join the button's
 * recording thread before idling the main looper, since the recorded length reaches the screen
 * only after that thread ends. The microphone source is static, so tearDown clears it after every
 * test.
 */
package com.peltatix.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.voice.AudioRecordFunc;
import com.peltatix.crm.utils.voice.RecordButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import crmserver.CrmServer;

/** Job 24: writing a follow-up (EditGenJIn), as the customer screens and the "+" popup start it. */
@RunWith(RobolectricTestRunner.class)
public class EditGenJInTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CrmServer.Customer customer;

    @Before
    public void setUp() {
        String uuid = server.loggedIn("13800000001");
        customer = server.server().addCustomer(uuid, "张三", "13900000001");
        // voice clips "play" for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private EditGenJIn open(Intent intent) {
        return Robolectric.buildActivity(EditGenJIn.class, intent).setup().get();
    }

    /**
     * Waits for the customer's name, which appears only once the screen has loaded the customer
     * given by cu_id.
     */
    private EditGenJIn openForCustomer() {
        EditGenJIn activity = open(new Intent().putExtra("cu_id", customer.cu_id));
        Ui.until(() -> "张三".equals(Ui.text(activity, R.id.tv_follow_customer_name)));
        return activity;
    }

    /**
     * Only for saves that should succeed, since it waits for the screen to finish; the tests of
     * refused saves click the button themselves instead.
     */
    private void save(Activity activity) {
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        Ui.until(activity::isFinishing);
    }

    /**
     * The customer's first stored follow-up; the tests that call it make a single save, and there
     * is none to return if nothing was stored.
     */
    private CrmServer.FollowUp saved() {
        return server.server().followUpsOf(customer.cu_id).get(0);
    }

    @Test
    public void savesTextForTheCustomerItWasOpenedFor() {
        EditGenJIn activity = openForCustomer();
        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("谈了报价");
        save(activity);
        CrmServer.FollowUp followUp = saved();
        assertEquals("谈了报价", followUp.content);
        // follow_time is in seconds, and with no time picked it must lie within two minutes of
        // now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - followUp.follow_time) < 120);
        // The reminder checkbox was never touched.
        assertEquals(0, followUp.is_remind);
        assertEquals("写跟进成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCustomerTheServerNoLongerHasShowsItsRefusalAndNoSuccess() {
        // The customer is deleted before the screen opens, so its load is refused and the refusal
        // is shown as a tip.
        server.server().customers.remove(customer.cu_id);
        EditGenJIn activity = open(new Intent().putExtra("cu_id", customer.cu_id));
        Ui.settle();
        assertEquals("客户不存在", Ui.tip());
        // Dismissing the first tip means the next check can only pass if the save is refused with
        // the same text; no finish and no success toast may follow.
        TipUtil.cancelCustomerToast();
        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("谈了报价");
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        Ui.settle();
        assertEquals("客户不存在", Ui.tip());
        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(instrumentedPackages = "com.peltatix.crm.activity.EditGenJIn") // its System.currentTimeMillis() reads Robolectric's clock
    public void aFollowTimeAfterNowIsRefusedAndAPastDayKeepsItsOwnYear() {
        // the phone's clock 12 hours behind the calendar that builds the wheels: the time they first show is in its
        // future, the same time yesterday in its past (Robolectric's clock moves only while the looper idles)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() - 12 * 3600000L);
        // With the shifted clock, the wheels' first time lies ahead of the phone's now. Confirming
        // it is therefore refused with a toast, the popup stays open and the shown time is
        // unchanged.
        EditGenJIn activity = openForCustomer();
        String shownTime = Ui.text(activity, R.id.tv_follow_up_time);
        activity.findViewById(R.id.tag_follow_up_time).performClick();
        Ui.popup().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("选择的时间不合法,请重新选择", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.popup().isShowing());
        assertEquals(shownTime, Ui.text(activity, R.id.tv_follow_up_time));

        // Yesterday at the same time is 12 hours before the shifted now, so this pick is accepted
        // and the first 10 characters, yyyy/MM/dd, name yesterday.
        Ui.pick(R.id.tag_date_picker, 364); // yesterday
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String text = Ui.text(activity, R.id.tv_follow_up_time);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(yesterday.getTime()), text.substring(0, 10));

        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("昨天见面");
        save(activity);
        // follow_time comes back in seconds. Comparing year and day of year checks that the picked
        // day is not moved into another year, which matters when yesterday lies in the year
        // before.
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(saved().follow_time * 1000);
        assertEquals(yesterday.get(Calendar.YEAR), sent.get(Calendar.YEAR));
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), sent.get(Calendar.DAY_OF_YEAR));
    }

    /** A steady tone, read in real time as a microphone would give it. */
    private static void microphone() {
        // Each read fills the buffer with a sine of amplitude 8000 and a period of about 31
        // samples. It then sleeps as long as that many samples take at 16 kHz: 1600 shorts cost
        // 100 ms, so the recording's length follows how long the button is held.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                try {
                    Thread.sleep(sizeInShorts * 1000L / 16000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }

    /** Waits for the record button's timing thread to end and the screen to handle the length it reports. */
    private static void recordingEnds(View button) {
        try {
            // mRecordThread is private to RecordButton and read by reflection. A reflection
            // failure becomes an AssertionError, while a join that reaches its 5 s limit simply
            // returns.
            Field recording = RecordButton.class.getDeclaredField("mRecordThread");
            recording.setAccessible(true);
            ((Thread) recording.get(button)).join(5000);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what the thread posted to the main looper, so the screen handles the reported
        // length before the caller checks the voice bar.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button for the given time, lets it go and returns the voice bar once the recording ends. */
    private View press(EditGenJIn activity, long millis) {
        View button = activity.findViewById(R.id.btn_luyin);
        Ui.touch(button, MotionEvent.ACTION_DOWN, 10);
        // The press opens the recording dialog at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Ui.hold(millis);
        Ui.touch(button, MotionEvent.ACTION_UP, 10);
        recordingEnds(button);
        // The voice bar is visible only when the recording was kept.
        return activity.findViewById(R.id.yuyinxiaoxi_layout);
    }

    /** Holds the record button for 1.6 s; returns the voice bar, shown once the recording ends. */
    private View record(EditGenJIn activity) {
        // 1.6 s is long enough for a kept recording, as the visibility check insists, whereas a
        // 300 ms press is not.
        View voiceBar = press(activity, 1600);
        assertEquals(View.VISIBLE, voiceBar.getVisibility());
        return voiceBar;
    }

    @Test
    public void recordsAVoiceHeldOnTheButtonPlaysItBackAndUploadsIt() {
        microphone();
        EditGenJIn activity = openForCustomer();
        record(activity);
        TextView length = (TextView) activity.findViewById(R.id.voiceLength);
        String shown = length.getText().toString();
        assertTrue(shown, shown.matches("[12]s")); // whole seconds of the 1.6 s held; a loaded machine may hold longer

        // Tapping the length plays the clip: its background is an AnimationDrawable while playing
        // and changes back once the 300 ms clip ends.
        length.performClick();
        assertTrue(length.getBackground() instanceof AnimationDrawable);
        Ui.until(() -> !(length.getBackground() instanceof AnimationDrawable));

        save(activity);
        CrmServer.FollowUp followUp = saved();
        // The server stores the length as a bare number, and the screen adds the s.
        assertEquals(shown, followUp.voice_length + "s");
        // The uploaded file is checked as a WAV: RIFF at byte 0, WAVE at byte 8, a 16000 sample
        // rate at byte 24, and a data size at byte 40 equal to the length less the 44-byte header.
        byte[] wav = server.server().files.get(followUp.voice);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(16000, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        // 1.6 s at 16 kHz and 2 bytes a sample is 51200 data bytes, so 40000 still leaves room.
        assertTrue("about 1.6 s of 16 kHz 16-bit sound", wav.length > 40000);
    }

    @Test
    public void theTrashIconDropsTheRecordingAndANewOneIsSent() {
        microphone();
        EditGenJIn activity = openForCustomer();
        View voiceBar = record(activity);
        // The trash icon hides the bar. With no text and no voice, the save is refused with a tip
        // and nothing reaches the server.
        activity.findViewById(R.id.delete_yuyin).performClick();
        assertEquals(View.GONE, voiceBar.getVisibility());
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        assertEquals("跟进内容和录音不能同时为空！", Ui.tip());
        assertTrue(server.server().followUpsOf(customer.cu_id).isEmpty());

        // A new recording made after the deletion is uploaded as a WAV again.
        record(activity);
        save(activity);
        assertEquals("RIFF", new String(server.server().files.get(saved().voice), 0, 4));
    }

    @Test
    public void aPressTooShortToRecordLeavesNoVoiceAndTheTextIsSaved() {
        microphone();
        EditGenJIn activity = openForCustomer();
        // A 300 ms press is too short: the voice bar stays hidden, and the save sends the text
        // with an empty voice.
        assertEquals(View.GONE, press(activity, 300).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("电话里谈了价格");
        save(activity);
        assertEquals("电话里谈了价格", saved().content);
        assertEquals("", saved().voice);
    }

    @Test
    public void slidingUpWhileHoldingCancelsTheRecording() {
        microphone();
        EditGenJIn activity = openForCustomer();
        record(activity); // a second press, cancelled, replaces the first recording's file
        View button = activity.findViewById(R.id.btn_luyin);
        // Down at y 100, held, then moved to y 20, an upward slide of 80 px; after this the up
        // removes the file at once, before the thread ends.
        Ui.touch(button, MotionEvent.ACTION_DOWN, 100);
        Ui.hold(1200);
        Ui.touch(button, MotionEvent.ACTION_MOVE, 20);
        Ui.touch(button, MotionEvent.ACTION_UP, 20);
        assertFalse(new File(AudioRecordFunc.currentPath).exists());
        // the recording thread ends and reports its length to the screen, which shows no voice for a cancelled one
        recordingEnds(button);
        assertEquals(View.GONE, activity.findViewById(R.id.yuyinxiaoxi_layout).getVisibility());
        // so does a press whose gesture the screen's scroll view takes away (a cancel, not an up)
        Ui.touch(button, MotionEvent.ACTION_DOWN, 100);
        Ui.hold(1200);
        Ui.touch(button, MotionEvent.ACTION_CANCEL, 90);
        recordingEnds(button);
        // ACTION_CANCEL also closes the recording dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(AudioRecordFunc.currentPath).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.yuyinxiaoxi_layout).getVisibility());

        // Both recordings were cancelled and no text was typed, so the save is refused.
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        assertEquals("跟进内容和录音不能同时为空！", Ui.tip());
        assertTrue(server.server().followUpsOf(customer.cu_id).isEmpty());
    }

    @Test
    public void withNoCustomerFixedTheCustomerIsChosen() {
        // An empty intent fixes no customer, so a save with text is refused and nothing is stored.
        EditGenJIn activity = open(new Intent());
        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("电话沟通");
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        assertEquals("请先选择跟进客户！！", Ui.tip());
        assertTrue(server.server().followUps.isEmpty());

        activity.findViewById(R.id.tv_follow_customer_name).performClick();
        // The name opens ChooseCustomerActivity for a result; that activity is built by hand, and
        // its result is handed back through receiveResult.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseCustomerActivity.class.getName(), choose.getComponent().getClassName());
        ChooseCustomerActivity chooser = Robolectric.buildActivity(ChooseCustomerActivity.class, choose).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.country_lvcountry);
        Ui.until(() -> list.getChildCount() > 0);
        // Row 0 is the account's only customer, 张三.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        Ui.until(() -> "张三".equals(Ui.text(activity, R.id.tv_follow_customer_name)));
        save(activity);
        assertEquals("电话沟通", saved().content);
    }

    @Test
    public void savesAReminderWithTheFrequencyPicked() {
        EditGenJIn activity = openForCustomer();
        ((EditText) activity.findViewById(R.id.edit_contentEdit)).setText("下周回访");
        // Checking remind shows the reminder section, whose time and frequency rows are used next.
        activity.findViewById(R.id.cbx_is_remind).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_gen_jin_remind).getVisibility());

        activity.findViewById(R.id.tag_remind_time).performClick();
        // If nextSunday is 3, then (179 - 3) / 7 * 7 = 175, and the day picked is 178, the last
        // Sunday on the wheel.
        int lastSunday = Ui.nextSunday() + (179 - Ui.nextSunday()) / 7 * 7; // the last day offered is 179, half a year on
        Ui.pick(R.id.tag_date_picker, lastSunday);
        // Picking a day closes the popup.
        assertFalse(Ui.popup().isShowing());
        String remindText = Ui.text(activity, R.id.tv_remind_time);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, lastSunday);
        // The 16 characters are the date, two spaces, 周日 and two more spaces; the time follows.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd  周日  ", Locale.CHINA).format(day.getTime()), remindText.substring(0, 16));

        activity.findViewById(R.id.tag_repetition_frequency).performClick();
        // Entry 2 reads 每周 and is sent as repeat 2.
        Ui.pick(R.id.tag_company_pop, 2);
        assertEquals("每周", Ui.text(activity, R.id.tv_repetition_frequency));

        save(activity);
        CrmServer.FollowUp followUp = saved();
        assertEquals(1, followUp.is_remind);
        assertEquals(2, followUp.repeat);
        // The text ends in HH:mm, so hour and minute are cut from its last five characters.
        // Dividing by 1000 drops the milliseconds that Calendar.getInstance kept.
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(remindText.substring(remindText.length() - 5, remindText.length() - 3)));
        day.set(Calendar.MINUTE, Integer.parseInt(remindText.substring(remindText.length() - 2)));
        day.set(Calendar.SECOND, 0);
        assertEquals(day.getTimeInMillis() / 1000, followUp.remind_time);
    }

    /**
     * Stores a follow-up with a 3 s voice whose file holds only the four bytes RIFF, under a path
     * built from its fo_id.
     */
    private CrmServer.FollowUp earlierVoice(String content, long followTime) {
        CrmServer.FollowUp f = server.server().addFollowUp(customer.cu_id, content, followTime);
        f.voice = "upload/voice/" + f.fo_id + ".wav";
        f.voice_length = "3";
        server.server().files.put(f.voice, new byte[]{'R', 'I', 'F', 'F'});
        return f;
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void listsTheCustomersEarlierRecordsAndPlaysThemOneAfterAnother() {
        long now = System.currentTimeMillis() / 1000;
        // Visits three days and one day ago; only the newer one has a reminder, set an hour ahead.
        earlierVoice("第一次拜访", now - 86400 * 3);
        CrmServer.FollowUp reminded = earlierVoice("第二次拜访", now - 86400);
        reminded.is_remind = 1;
        reminded.remind_time = now + 3600;
        EditGenJIn activity = openForCustomer();
        ListView list = (ListView) activity.findViewById(R.id.genjinjilu_listview);
        // The records list stays hidden until chakan_jilu is clicked, which loads both rows.
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.chakan_jilu).performClick();
        Ui.until(() -> list.getChildCount() == 2);

        View newest = list.getChildAt(0), older = list.getChildAt(1);
        // Rows come newest first, and only the reminded one shows its remind layout.
        assertEquals("第二次拜访", ((TextView) newest.findViewById(R.id.recordContent_jilu_item)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.record_data_itemw_remindLayout).getVisibility());
        assertEquals(View.GONE, older.findViewById(R.id.record_data_itemw_remindLayout).getVisibility());
        TextView first = (TextView) newest.findViewById(R.id.recordVoiceTime_jilu_item);
        TextView second = (TextView) older.findViewById(R.id.recordVoiceTime_jilu_item);
        assertEquals("3s", first.getText().toString());

        // The first clip animates for its 300 ms and stops. Tapping the second one then plays it
        // while the first stays still.
        first.performClick();
        Ui.until(() -> first.getBackground() instanceof AnimationDrawable);
        Ui.until(() -> !(first.getBackground() instanceof AnimationDrawable));
        second.performClick();
        Ui.until(() -> second.getBackground() instanceof AnimationDrawable);
        assertNotEquals(first.getBackground().getClass(), AnimationDrawable.class);
    }
}
