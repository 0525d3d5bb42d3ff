/*
 * Robolectric tests for the account screens: profile, messages, the settings' customer tags, share
 * and leaderboard, feedback, a broadcast dialog and keyboard hiding. Each test runs against
 * ServerRule's fake server, logging an account in where the screen needs one. It drives the views
 * and then checks the server's records or a freshly built screen. Failures are made in three ways:
 * removing records from the server, replacing a reply body, or pointing http.proxyPort at a port
 * nothing listens on. In the last case OkHttp's connection pool is also emptied, so no open
 * connection is reused.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import crmserver.CrmServer;

import static com.peltatix.crm.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-36: profile, messages, settings' tags, share and leaderboard, feedback, what every screen does. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The login stores its data here; rgsTime is read as seconds and multiplied by 1000 for the
     * shown date.
     */
    private SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    /**
     * Fails unless the latest popup is showing, then returns its content view.
     */
    private static View popup() {
        PopupWindow popup = Ui.popup();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void editTheProfileAndFindItAgain() {
        server.loggedIn("13800001111");
        long regTime = user().getLong("rgsTime", 0);
        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        View page = info.getWindow().getDecorView();
        assertEquals("13800001111", text(page, R.id.user_phone));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(regTime * 1000)), text(page, R.id.user_reg_time));

        // Name, sex and address are set through their rows. Address entry 2 is 上海市, and the save
        // finishes the screen.
        Ui.click(info, R.id.user_name_layout);
        ((EditText) info.findViewById(R.id.user_name)).setText("张三");
        Ui.click(info, R.id.user_sex_layout);
        popup().findViewById(R.id.gender_female).performClick();
        Ui.click(info, R.id.user_address_layout);
        Ui.pick(R.id.tag_company_pop, 2);
        Ui.click(info, R.id.toolbar_helper_right);
        assertTrue(info.isFinishing());

        // A new screen reloads the saved values, and a different account sees an empty name, so
        // the profile belongs to the account.
        UserInfo again = Robolectric.buildActivity(UserInfo.class).setup().get();
        page = again.getWindow().getDecorView();
        assertEquals("张三", text(page, R.id.user_name));
        assertEquals("女", text(page, R.id.user_sex));
        assertEquals("上海市", text(page, R.id.user_address));

        server.loggedIn("13800002222");
        UserInfo other = Robolectric.buildActivity(UserInfo.class).setup().get();
        assertEquals("", text(other, R.id.user_name));
    }

    @Test
    public void leavingTheProfileWithUnsavedEditsAsksFirst() {
        server.loggedIn("13800001111");
        UserInfo unchanged = Robolectric.buildActivity(UserInfo.class).setup().get();
        // Back with nothing edited finishes at once.
        Ui.back(unchanged);
        assertTrue(unchanged.isFinishing());

        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        ((EditText) info.findViewById(R.id.user_name)).setText("李四");
        // After an edit, back asks first; cancel closes the tip and keeps the screen. A second
        // back followed by deleteBtnDialog leaves without saving, as the empty name on a new
        // screen shows.
        Ui.back(info);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.cancelBtnDialog).performClick();
        assertFalse(tip.isShowing());
        assertFalse(info.isFinishing());
        info.onBackPressed();
        tip.findViewById(R.id.deleteBtnDialog).performClick();
        assertTrue(info.isFinishing());
        assertEquals("", ((EditText) Robolectric.buildActivity(UserInfo.class).setup().get().findViewById(R.id.user_name)).getText().toString());
    }

    /**
     * Message i gets time 1700000000 + i * 3600, so the highest i is the newest: with two
     * messages, row 0 is 消息2 at 1700007200.
     */
    private ListView messages(int count) {
        server.loggedIn("13800001111");
        for (int i = 1; i <= count; i++) {
            server.server().addMessage("消息" + i, "内容" + i, 1700000000L + i * 3600);
        }
        MyMessage page = Robolectric.buildActivity(MyMessage.class).setup().get();
        return (ListView) page.findViewById(R.id.msg_list);
    }

    @Test
    public void messagesListAndOpenOne() {
        ListView list = messages(2);
        Ui.until(() -> list.getAdapter().getCount() == 2);
        View row = Ui.item(list, 0);
        assertEquals("消息2", text(row, R.id.msg_item_title));
        assertEquals(StringUtils.getTimeDetail(1700007200L), text(row, R.id.msg_item_time));

        list.performItemClick(row, 0, 0);
        // The row's click starts MyMessageDetail, which is built from that intent and shows the
        // same title, content and time.
        MyMessageDetail detail = Ui.open(MyMessageDetail.class, Ui.started(MyMessageDetail.class));
        Ui.until(() -> "消息2".equals(text(detail, R.id.msgName)));
        assertEquals("内容2", text(detail, R.id.msgContent));
        assertEquals(StringUtils.getTimeDetail(1700007200L), text(detail, R.id.msgTime));
    }

    @Test
    public void theMessagesLoadTheirNextPageAtTheEnd() {
        // Two more than a page: the first load gives PAGE_SIZE rows, and selecting the last row
        // asks for the next page.
        ListView list = messages(CrmServer.PAGE_SIZE + 2);
        Ui.until(() -> list.getAdapter().getCount() == CrmServer.PAGE_SIZE);
        Ui.settle();
        list.setSelection(CrmServer.PAGE_SIZE - 1);
        // another scroll event at the end before the page arrives asks for it no second time
        shadowOf(list).getOnScrollListener().onScroll(list, CrmServer.PAGE_SIZE - 1, 1, CrmServer.PAGE_SIZE);
        Ui.until(() -> list.getAdapter().getCount() == CrmServer.PAGE_SIZE + 2);
        Ui.settle();
        assertEquals(CrmServer.PAGE_SIZE + 2, list.getAdapter().getCount());
        // The oldest message, 消息1, ends up last, at index PAGE_SIZE + 1.
        assertEquals("消息1", text(Ui.item(list, CrmServer.PAGE_SIZE + 1), R.id.msg_item_title));
    }

    @Test
    public void aRefusedListAndAnUnknownMessageLeaveTheScreensEmpty() {
        // The logged-in user is removed, so the server refuses the list and the screen stays
        // empty; message id 999 is unknown, so its detail shows no name.
        server.server().users.remove(server.loggedIn("13800001111"));
        MyMessage page = Robolectric.buildActivity(MyMessage.class).setup().get();
        Ui.settle();
        assertEquals(0, ((ListView) page.findViewById(R.id.msg_list)).getAdapter().getCount());

        MyMessageDetail detail = Ui.open(MyMessageDetail.class, new Intent().putExtra("id", "999"));
        Ui.settle();
        assertEquals("", text(detail, R.id.msgName));
    }

    private Dialog tagDialog(SetActivity settings) {
        // Remembers the dialog shown before, so the wait passes only for the one this click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        Ui.click(settings, R.id.kehu_tag);
        Ui.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void editTheSixTagsAndReadThemBack() {
        String uuid = server.loggedIn("13800001111");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        Dialog dialog = tagDialog(settings);
        assertEquals(CrmServer.DEFAULT_TAGS[0], ((EditText) dialog.findViewById(R.id.label0_name)).getText().toString());
        // a first character that another tag already has as its key: the tag is keyed by its slot
        ((EditText) dialog.findViewById(R.id.label3_name)).setText("意外客户");
        // Slot 3's key and the label three both become 3.
        assertEquals("3", ((EditText) dialog.findViewById(R.id.label3_key)).getText().toString());
        assertEquals("3", text(dialog.getWindow().getDecorView(), R.id.three));
        ((EditText) dialog.findViewById(R.id.label0_name)).setText("王牌客户");
        ((EditText) dialog.findViewById(R.id.label5_name)).setText("");
        // a key typed the same as another's is refused: the dialog stays open with the edits
        EditText key1 = (EditText) dialog.findViewById(R.id.label1_key);
        String ownKey = key1.getText().toString();
        // 王 is already the key of slot 0, renamed 王牌客户 above, so the save is refused with a toast
        // and the dialog stays open.
        key1.setText("王");
        dialog.findViewById(R.id.tag_save_btn).performClick();
        Ui.until(() -> "标签简称不能重复".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Putting slot 1's own key back lets the save go through and close the dialog.
        key1.setText(ownKey);
        dialog.findViewById(R.id.tag_save_btn).performClick();
        CrmServer.User account = server.server().users.get(uuid);
        Ui.until(() -> !dialog.isShowing());
        // Slot 0 gets its first character as its key, slot 5 is stored empty, and slot 3 keeps the
        // key 3.
        assertEquals("王牌客户", account.tags[0]);
        assertEquals("王", account.keyWords[0]);
        assertEquals("", account.tags[5]);
        assertEquals("意外客户", account.tags[3]);
        assertEquals("3", account.keyWords[3]);

        // Reopening reads the saved tags back, with slot 0's key shown in wu and the untouched
        // slot 1 still at its default.
        Dialog again = tagDialog(settings);
        assertEquals("王牌客户", ((EditText) again.findViewById(R.id.label0_name)).getText().toString());
        assertEquals("王", text(again.getWindow().getDecorView(), R.id.wu));
        assertEquals(CrmServer.DEFAULT_TAGS[1], ((EditText) again.findViewById(R.id.label1_name)).getText().toString());
    }

    @Test
    public void shareSendsTheInvitationThroughTheShareSheet() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Ui.click(share, R.id.tell_friends_share);
        // The share click starts a chooser through the application, wrapping a plain-text send of
        // the invite string.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(share.getString(R.string.acc_invite_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLeaderboardListsUsersByTheirFollowUps() {
        CrmServer crm = server.server();
        // Three accounts with 1, 3 and 0 follow-ups on one customer each. The board must order
        // them 3, 1, 0, that is 0002, 0001, 0003, ranked from 1.
        String[] mobiles = {"13800000001", "13800000002", "13800000003"};
        int[] followUps = {1, 3, 0};
        for (int i = 0; i < mobiles.length; i++) {
            CrmServer.User u = crm.addUser(mobiles[i], "123456");
            CrmServer.Customer c = crm.addCustomer(u.uuid, "客户" + i, "1390000000" + i);
            for (int j = 0; j < followUps[i]; j++) {
                crm.addFollowUp(c.cu_id, "跟进" + j, 1700000000L + j);
            }
        }
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Ui.click(share, R.id.id_title_right_btn);
        ListView list = (ListView) share.findViewById(R.id.list);
        Ui.until(() -> list.getAdapter().getCount() == 3);
        String[] order = {"13800000002", "13800000001", "13800000003"};
        String[] counts = {"3", "1", "0"};
        for (int i = 0; i < 3; i++) {
            View row = Ui.item(list, i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.leader_rank));
            assertEquals(order[i], text(row, R.id.leader_name));
            // The count text begins with the number and may carry more after it.
            assertTrue(text(row, R.id.leader_count).startsWith(counts[i]));
        }
    }

    @Test
    public void aLeaderboardRefreshThatFailsStopsTheSpinnerAndKeepsTheRows() throws Exception {
        server.loggedIn("13800001111");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Ui.click(share, R.id.id_title_right_btn);
        ListView list = (ListView) share.findViewById(R.id.list);
        Ui.until(() -> list.getAdapter().getCount() == 1);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) share.findViewById(R.id.myRefresh);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would call it.
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        // Opening on port 0 takes a free port, and closing it leaves nothing listening there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // an answer that is not JSON, one without "list", no server at all
        for (String body : new String[]{"<html>", "{\"status\":0}", null}) {
            // The first two bodies replace the RankingList reply. The null case instead points the
            // proxy at the closed port and evicts pooled connections.
            if (body != null) {
                server.server().replies.put("RankingList", body);
            } else {
                System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
                OkHttpUtils.getOkHttpClient().connectionPool().evictAll();
            }
            spinner.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) swipe.get(spinner)).onRefresh();
            // In each case the spinner must stop, and the one row loaded before must remain.
            Ui.until(() -> !spinner.isRefreshing());
            assertEquals(1, list.getAdapter().getCount());
        }
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        String uuid = server.loggedIn("13800001111");
        YiJianFanKui feedback = Robolectric.buildActivity(YiJianFanKui.class).setup().get();
        ListView chat = (ListView) feedback.findViewById(R.id.chat_list);
        EditText content = (EditText) feedback.findViewById(R.id.edit_content);
        // The chat starts with one item.
        assertEquals(1, chat.getAdapter().getCount());

        // Spaces alone count as empty: a toast appears and no item is added.
        content.setText("   ");
        Ui.click(feedback, R.id.content_send);
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chat.getAdapter().getCount());

        content.setText("希望能导出客户");
        Ui.click(feedback, R.id.content_send);
        // A send adds two items, taking the count from 1 to 3, with the sent text on the right at
        // index 1. The input is cleared, and the server's feedback receives the text.
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("希望能导出客户", text(Ui.item(chat, 1), R.id.content_right));
        assertEquals("", content.getText().toString());
        CrmServer.User account = server.server().users.get(uuid);
        Ui.until(() -> account.feedback.contains("希望能导出客户"));

        // Settling first lets the earlier upload finish before the server is cut off.
        Ui.settle();
        System.setProperty("http.proxyPort", "1"); // the server can't be reached
        OkHttpUtils.getOkHttpClient().connectionPool().evictAll(); // nor through a connection kept open
        content.setText("还希望能批量删除");
        Ui.click(feedback, R.id.content_send);
        Ui.settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDialogBroadcastShowsTheReputationDialog() {
        // The settings screen reacts to a broadcast with the action dialog. Idling the main looper
        // delivers it, and exitBtn closes the dialog it shows.
        Robolectric.buildActivity(SetActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dialog"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTapOutsideAnInputHidesTheKeyboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.edit_sjh_login);
        phone.requestFocus();
        shadowOf(login).setCurrentFocus(phone); // Robolectric's activity answers getCurrentFocus() from its own field
        InputMethodManager imm = (InputMethodManager) login.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(phone, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        int[] at = new int[2];
        phone.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A touch 5 px inside the field keeps the keyboard; one 40 px below its bottom edge hides
        // it.
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + phone.getHeight() + 40, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
