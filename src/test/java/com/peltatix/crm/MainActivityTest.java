/*
 * Tests MainActivity when a stored login exists, using ServerRule's in-process CrmServer and an
 * installed call-log provider. start() builds and shows a fresh screen. tab() picks a child of
 * tabLayout; the tests tap children 0, 1, 3 and 4, which show fragments 0 to 3. Each test clicks
 * real views and then waits with until() or settle() for the server's answers. It then checks
 * which activity was started, the list rows, the toasts and the changed server records. reminder()
 * adds a customer and a follow-up whose reminder falls a given number of seconds from now.
 */
package com.peltatix.crm;

import static com.peltatix.crm.Ui.item;
import static com.peltatix.crm.Ui.started;
import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.activity.AddCustomerFromAddressBook;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.activity.EditGenJIn;
import com.peltatix.crm.activity.ImportantCustomer;
import com.peltatix.crm.activity.MyMessage;
import com.peltatix.crm.activity.RemindDetail;
import com.peltatix.crm.activity.SearchActivity;
import com.peltatix.crm.activity.SetActivity;
import com.peltatix.crm.activity.ShareActivity;
import com.peltatix.crm.activity.StartActivity;
import com.peltatix.crm.activity.UserInfo;
import com.peltatix.crm.activity.YiJianFanKui;
import com.peltatix.crm.utils.CrmApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import crmserver.CrmServer;

/** The main screen's tabs, "+" popup, reminders, pushes and "me" tab, from MainActivity with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String uuid;

    @Before
    public void setUp() {
        uuid = server.loggedIn("13800000000");
        Providers.CallLogProvider.install();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View tab(MainActivity activity, int child) {
        return ((LinearLayout) activity.findViewById(R.id.tabLayout)).getChildAt(child);
    }

    /** Only the fragment of the given tab shows. */
    private static void assertShows(MainActivity activity, int shown) {
        // Each of the four tags must already have a fragment; a missing one would fail on the
        // isHidden call rather than on the assertion.
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (int i = 0; i < 4; i++) {
            Fragment fragment = fragments.findFragmentByTag(MainActivity.fragmentTag[i]);
            assertEquals(MainActivity.fragmentTag[i], i == shown, !fragment.isHidden());
        }
    }

    private static int icon(MainActivity activity, int id) {
        // The shadow drawable reports the resource it was loaded from, so the result can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private CrmServer.FollowUp reminder(String name, String mobile, String content, long inSeconds) {
        CrmServer s = server.server();
        CrmServer.FollowUp followUp = s.addFollowUp(s.addCustomer(uuid, name, mobile).cu_id, content, System.currentTimeMillis() / 1000);
        // The reminder fields are set under the server object's lock, the same lock the test holds
        // when it clears the customer list.
        synchronized (s) {
            followUp.is_remind = 1;
            followUp.remind_time = System.currentTimeMillis() / 1000 + inSeconds;
        }
        return followUp;
    }

    @Test
    public void tabsShowTheirFragmentAndIcon() {
        MainActivity activity = start();
        assertShows(activity, 0);
        // Each row's expected icons hold after that row's tap. Because each row starts from the
        // state the row before it left, reordering the rows changes the expected values.
        int[][] taps = { // tabLayout child, tab, selected icons of the four tabs
                {1, 1, R.mipmap.tab_zuijin2, R.mipmap.tab_kehu2, R.mipmap.tab_tixing2, R.mipmap.tab_wode2},
                {3, 2, R.mipmap.tab_zuijin2, R.mipmap.tab_kehu, R.mipmap.tab_tixing, R.mipmap.tab_wode2},
                {4, 3, R.mipmap.tab_zuijin2, R.mipmap.tab_kehu, R.mipmap.tab_tixing2, R.mipmap.tab_wode},
                {0, 0, R.mipmap.tab_zuijin, R.mipmap.tab_kehu, R.mipmap.tab_tixing2, R.mipmap.tab_wode2}};
        for (int[] tap : taps) {
            tab(activity, tap[0]).performClick();
            // The wait is for the tapped tab's fragment to become visible before all four are
            // checked.
            until(() -> !activity.getSupportFragmentManager().findFragmentByTag(MainActivity.fragmentTag[tap[1]]).isHidden());
            assertShows(activity, tap[1]);
            assertEquals(tap[2], icon(activity, R.id.tonghua));
            assertEquals(tap[3], icon(activity, R.id.kehu));
            assertEquals(tap[4], icon(activity, R.id.tixing));
            assertEquals(tap[5], icon(activity, R.id.wode));
        }
    }

    @Test
    public void aTabTapAfterLoggingInAgainShowsOnlyThatTab() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tab(first.get(), 4).performClick();
        // The first screen is left on tab 4 and destroyed, so the next screen must not carry that
        // choice into its first tap.
        first.pause().stop().destroy();
        MainActivity again = start();
        tab(again, 1).performClick();
        Ui.settle();
        assertShows(again, 1);
    }

    @Test
    public void aRecreatedScreenKeepsTheCallsTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After recreation, fragment 0 must still show its call-records child, and must hold
        // exactly two children, not duplicates added again.
        controller.recreate();
        Ui.settle();
        Fragment contact = controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.fragmentTag[0]);
        assertFalse(contact.getChildFragmentManager().findFragmentByTag("callRecordsFragment").isHidden());
        assertEquals(2, contact.getChildFragmentManager().getFragments().size());
    }

    @Test
    @SuppressWarnings("removal") // the SecurityManager only catches System.exit; Java 17 still allows it
    public void backTwiceExits() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the screen keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything except System.exit, which it turns into an exception
        // carrying the status. That lets the test see the second press exit with 0 while the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is put back in finally, so the tests that follow do not run
            // under the exit trap.
            System.setSecurityManager(before);
        }
        // The screen was already finishing when exit was called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPlusPopupRowOpensItsScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.jia_home).performClick();
        // The "+" button's popup is the most recent one the shadow application recorded.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        content.findViewById(R.id.xgj_jia_layout).performClick();
        started(EditGenJIn.class);
        content.findViewById(R.id.tjke_jia_layoyt).performClick();
        // A customer added from the popup starts the add screen with no extras at all.
        assertNull(started(AddCustomer.class).getExtras());
        content.findViewById(R.id.ctxltjkg_jia_layout).performClick();
        started(AddCustomerFromAddressBook.class);
        content.findViewById(R.id.close_activity).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void customerTabListsCustomersFromAToZAndASecondTapRefreshes() {
        CrmServer s = server.server();
        s.addCustomer(uuid, "王五", "13512345678");
        s.addCustomer(uuid, "Alice", "13612345678");
        s.addCustomer(uuid, "张三", "13712345678");
        MainActivity activity = start();
        tab(activity, 1).performClick();
        ListView list = activity.findViewById(R.id.country_lvcountry);
        // The three customers arrive in A-to-Z order with the Latin name first, whatever order
        // they were added in.
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Alice", text(item(list, 0), R.id.sort_name));
        assertEquals("王五", text(item(list, 1), R.id.sort_name));
        assertEquals("张三", text(item(list, 2), R.id.sort_name));

        Ui.settle(); // no earlier load answers after the refresh
        s.addCustomer(uuid, "李四", "13812345678");
        // A second tap on the tab already shown reloads the list, so the customer added just
        // before lands in second place.
        tab(activity, 1).performClick();
        until(() -> list.getAdapter().getCount() == 4);
        assertEquals("李四", text(item(list, 1), R.id.sort_name));
    }

    @Test
    public void customerTabOpensRowsSearchAndImportantCustomersAndTheNextRunShowsTheListKept() {
        CrmServer s = server.server();
        CrmServer.Customer zhang = s.addCustomer(uuid, "张三", "13712345678");
        s.addCustomer(uuid, "Alice", "13612345678");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        tab(activity, 1).performClick();
        ListView list = activity.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter().getCount() == 2);
        // Position 1 in sorted order is the customer added first, so CustomerDetail must receive
        // that customer's cu_id.
        list.performItemClick(item(list, 1), 1, 0);
        assertEquals(zhang.cu_id, started(CustomerDetail.class).getStringExtra("cu_id"));
        activity.findViewById(R.id.hint_editxx1).performClick();
        started(SearchActivity.class);
        activity.findViewById(R.id.importantCustomer).performClick();
        started(ImportantCustomer.class);

        // back from adding one (AddCustomer), the list has it
        Ui.settle();
        s.addCustomer(uuid, "李四", "13812345678");
        // Pausing and resuming reloads the list from the server, which now has a third customer.
        controller.pause().resume();
        until(() -> list.getAdapter().getCount() == 3);

        // the app's next run shows the list kept in the database; the server has none to give now
        synchronized (s) {
            s.customers.clear();
        }
        // With the server's list empty and this flag set, the next screen can only show rows read
        // back from the database.
        CrmApplication.customerListLoadedFromDataBase = true;
        ListView kept = start().findViewById(R.id.country_lvcountry);
        Ui.settle();
        // All three rows survived, still sorted, with the clicked customer last.
        assertEquals(3, kept.getAdapter().getCount());
        assertEquals("张三", text(item(kept, 2), R.id.sort_name));
    }

    @Test
    public void remindersTabListsOpensAndCompletesRemindersAndSetsTheRedDot() {
        CrmServer.FollowUp first = reminder("张三", "13912345678", "下周回访", 3600);
        MainActivity activity = start();
        View redDot = activity.findViewById(R.id.remind_red_tip_circle);
        // The red dot turns on as soon as a pending reminder is loaded at startup, before the
        // reminders tab is opened.
        until(() -> redDot.getVisibility() == View.VISIBLE);
        tab(activity, 3).performClick();
        ListView list = activity.findViewById(R.id.list_remind);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("下周回访", text(item(list, 0), R.id.jilu_reming));
        list.performItemClick(item(list, 0), 0, 0);
        assertEquals(first.fo_id, started(RemindDetail.class).getStringExtra("fo_id"));

        Ui.settle();
        CrmServer.FollowUp second = reminder("李四", "13512345678", "寄样品", 7200);
        // Tapping the reminders tab again reloads it, so the second reminder joins the first.
        tab(activity, 3).performClick();
        until(() -> list.getAdapter().getCount() == 2);

        // Row 0 is the reminder due an hour away, as first.is_remind becoming 2 shows. Completing
        // it removes its row and shows a toast.
        item(list, 0).findViewById(R.id.holder).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("提醒已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, first.is_remind);
        // The dot stays on while a reminder remains and turns off once the list is empty.
        assertEquals(View.VISIBLE, redDot.getVisibility());
        item(list, 0).findViewById(R.id.holder).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals(2, second.is_remind);
        assertEquals(View.GONE, redDot.getVisibility());
    }

    @Test
    public void remindersLoadEachPageOnceAndAnEmptyAnswerStopsTheSpinner() {
        // The 21 reminders are due one second apart, which fills pages of 10, 10 and 1.
        for (int i = 0; i < 21; i++) {
            reminder("客户" + i, String.format("1390000%04d", i), "回访" + i, 3600 + i);
        }
        MainActivity activity = start();
        tab(activity, 3).performClick();
        ListView list = activity.findViewById(R.id.list_remind);
        until(() -> list.getAdapter().getCount() == 10);
        Ui.settle();
        // at the end twice before the second page comes: that page once; the third at the next end
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        Ui.settle();
        assertEquals(20, list.getAdapter().getCount());
        // The end is reached again at 20 rows, which brings the last page of one.
        shadowOf(list).getOnScrollListener().onScroll(list, 10, 10, 20);
        until(() -> list.getAdapter().getCount() == 21);

        // An empty reply to the reminder list request must still end the pull-to-refresh spinner,
        // and must leave the 21 rows in place.
        server.server().replies.put("RemindList", "");
        tab(activity, 3).performClick();
        // Fragment 2 holds the reminders tab and its refresh layout.
        SwipeRefreshLayout spinner = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.fragmentTag[2]).getView().findViewById(R.id.myRefresh);
        assertTrue(spinner.isRefreshing());
        until(() -> !spinner.isRefreshing());
        assertEquals(21, list.getAdapter().getCount());
    }

    @Test
    public void aCustomPushBecomesAToastWhileTheMainScreenIsInFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A custom push message received while this screen is resumed is shown as a toast of its
        // message and extras.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "有新客户分配给你")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"cu_id\":\"3\"}");
        app.sendBroadcast(push);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("message : 有新客户分配给你\nextras : {\"cu_id\":\"3\"}\n", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        controller.pause();
        // The same push after a pause gives no toast, so the receiver acts only while the screen
        // is in front.
        app.sendBroadcast(push);
        Ui.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenedReminderNotificationOpensItsFollowUp() {
        CrmServer.FollowUp followUp = reminder("张三", "13912345678", "下周回访", 3600);
        start();
        // An opened notification whose extras carry a fo_id starts FollowUpDetail with that id.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"fo_id\":\"" + followUp.fo_id + "\"}"));
        Ui.settle();
        Intent opened = started(FollowUpDetail.class);
        assertEquals(followUp.fo_id, opened.getStringExtra("fo_id"));
        // The started intent must also work when launched, loading that follow-up's content.
        FollowUpDetail detail = Ui.open(FollowUpDetail.class, opened);
        until(() -> "下周回访".equals(text(detail, R.id.record_data_item1_recordContent)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachMeRowOpensItsScreenAndLoggingOutClearsTheLogin() throws Exception {
        MainActivity activity = start();
        tab(activity, 4).performClick();
        assertEquals("13800000000", text(activity, R.id.mine_phone));
        // Each row pairs a view id with the activity its click must start.
        Object[][] rows = {{R.id.mine_user_info, UserInfo.class}, {R.id.mine_message, MyMessage.class},
                {R.id.mine_set, SetActivity.class}, {R.id.mine_share, ShareActivity.class}, {R.id.mine_feedback, YiJianFanKui.class}};
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            started((Class<? extends Activity>) row[1]);
        }

        // A file under the cache's voice folder stands for cached data; clearing the cache must
        // delete it and confirm with a toast.
        File cached = new File(activity.getCacheDir(), "voice/old.amr");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        activity.findViewById(R.id.mine_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        // Logging out starts StartActivity with CLEAR_TOP and finishes this screen. Once
        // StartActivity has opened, the stored uuid is gone from the USER preferences.
        activity.findViewById(R.id.mine_logout).performClick();
        Intent logout = started(StartActivity.class);
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        Ui.open(StartActivity.class, logout);
        assertNull(app.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("uuid", null));
    }
}
