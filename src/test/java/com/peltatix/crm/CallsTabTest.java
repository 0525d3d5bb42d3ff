package com.peltatix.crm;

import static com.peltatix.crm.Ui.item;
import static com.peltatix.crm.Ui.row;
import static com.peltatix.crm.Ui.started;
import static com.peltatix.crm.Ui.startedService;
import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.activity.CustomerDetail;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.peltatix.crm.service.SendCallRecordsService;
import com.peltatix.crm.service.SendContactService;
import com.peltatix.crm.utils.PlusBac;
import com.peltatix.crm.utils.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Collections;

import crmserver.CrmServer;

/** The first tab (call log and contact records) and the two upload services, from MainActivity with a stored login. */
@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();
    private String uuid;
    private Providers.CallLogProvider callLog;

    @Before
    public void setUp() {
        uuid = server.loggedIn("13800000000");
        callLog = Providers.CallLogProvider.install();
    }

    private static int iconOf(View row) {
        return shadowOf(row.findViewById(R.id.icon_call_type).getBackground()).getCreatedFromResId();
    }

    private void call(String mobile, long seconds) {
        CrmServer s = server.server();
        synchronized (s) {
            CrmServer.Call call = new CrmServer.Call();
            call.uuid = uuid;
            call.mobile = mobile;
            call.time = seconds;
            call.status = "2";
            s.calls.add(call);
        }
    }

    private int callsSent() {
        synchronized (server.server()) {
            return server.server().calls.size();
        }
    }

    @Test
    public void callLogAsksForThePermissionThenShowsCallsWithCityAndCustomerMarks() {
        server.server().addCustomer(uuid, "张三", "13912345678").tag_id = "1";
        callLog.add("+86 139 1234 5678", null, CallLog.Calls.INCOMING_TYPE, now - 60000);
        callLog.add("13512345678", "李四", CallLog.Calls.OUTGOING_TYPE, now);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> list.getAdapter().getItemCount() == 2
                && text(row(list, 0), R.id.city_call).equals("江苏 南京")
                && text(row(list, 1), R.id.city_call).equals("上海 上海")
                && text(row(list, 1), R.id.userName).equals("张三"));
        View outgoing = row(list, 0);
        assertEquals("13512345678", text(outgoing, R.id.userName));
        assertEquals("[李四]", text(outgoing, R.id.localName));
        assertEquals(StringUtils.callRecordsTime(now), text(outgoing, R.id.tv_date));
        assertEquals(R.mipmap.call_out, iconOf(outgoing));
        assertTrue(outgoing.findViewById(R.id.tag_call).getBackground() instanceof PlusBac);
        View incoming = row(list, 1);
        assertEquals("意", text(incoming, R.id.tag_call));
        assertEquals(R.mipmap.call_in, iconOf(incoming));
        // a holder that showed the caller who is not a customer, bound again to the customer
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        View tag = holder.itemView.findViewById(R.id.tag_call);
        assertFalse(tag.performClick());
        assertFalse(tag.isClickable());

        // "+" on the caller who is not a customer
        outgoing.findViewById(R.id.tag_call).performClick();
        Intent add = started(AddCustomer.class);
        assertEquals("李四", add.getStringExtra("customerName"));
        assertEquals("13512345678", add.getStringExtra("customerPhone"));

        // the next time the cities come from the local cache: the number service knows none of them now
        synchronized (server.server()) {
            server.server().numberTable.clear();
        }
        controller.pause().stop().destroy();
        RecyclerView again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mRecyclerView);
        until(() -> again.getAdapter().getItemCount() == 2
                && text(row(again, 0), R.id.city_call).equals("江苏 南京")
                && text(row(again, 1), R.id.city_call).equals("上海 上海"));
    }

    @Test
    public void aNumberTheServiceDoesNotKnowShowsUnknownAndIsNotAskedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        callLog.add("01012345678", null, CallLog.Calls.MISSED_TYPE, now);
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mRecyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);
        until(() -> "未知".equals(DBManager.getInstance(app).queryInfo("01012345678")));
        assertEquals("未知", text(row(list, 0), R.id.city_call));
        assertEquals(R.mipmap.un_call, iconOf(row(list, 0)));
    }

    @Test
    public void aDialledCallIsQueuedSentByTheServiceAndThenShownInContactRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        callLog.add("13512345678", null, CallLog.Calls.OUTGOING_TYPE, now);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        startedService(SendCallRecordsService.class);
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        until(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).performClick();
        assertEquals("13512345678", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipContent));
        Ui.confirmDialog();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13512345678", dial.getDataString());
        until(() -> callsSent() == 1 && DBManager.getInstance(app).queryCallRecords(2).isEmpty());
        CrmServer.Call sent = server.server().calls.get(0);
        assertEquals("13512345678", sent.mobile);
        assertEquals("2", sent.status);
        assertTrue(Math.abs(sent.time - now / 1000) < 60);

        // back from the dialer, the contact records show it
        activity.findViewById(R.id.id_title_right_btn).performClick();
        controller.pause().resume();
        ListView contacts = activity.findViewById(R.id.listContact);
        until(() -> contacts.getAdapter().getCount() == 1);
        assertEquals("13512345678", text(item(contacts, 0), R.id.userName));
        assertEquals("江苏  南京", text(item(contacts, 0), R.id.city_call));
    }

    @Test
    public void queuedCallsStayUntilTheServerTakesThemAndGoOnceEach() {
        DBManager db = DBManager.getInstance(app);
        for (String mobile : new String[]{"13512345678", "13612345678"}) {
            SynchronousCallRecordsEntity entity = new SynchronousCallRecordsEntity();
            entity.setMobile(mobile);
            entity.setTime(now / 1000 + "");
            entity.setStatus(2);
            db.insertCallRecords(entity);
        }
        // the server refuses an unknown user: the calls stay queued
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("uuid", "nobody").commit();
        Robolectric.buildService(SendCallRecordsService.class).create().startCommand(0, 1);
        Ui.settle();
        assertEquals(0, callsSent());
        assertEquals(2, db.queryCallRecords(2).size());

        // a later "crmOneRecordAdd" sends them; two in a row send each call once
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("uuid", uuid).commit();
        app.sendBroadcast(new Intent("crmOneRecordAdd"));
        app.sendBroadcast(new Intent("crmOneRecordAdd"));
        until(() -> db.queryCallRecords(2).isEmpty());
        Ui.settle();
        assertEquals(2, callsSent());
    }

    @Test
    public void contactRecordsArePagedOpenCustomersAndAddOthers() {
        CrmServer s = server.server();
        CrmServer.Customer zhang = s.addCustomer(uuid, "张三", "13912345678");
        s.addFollowUp(zhang.cu_id, "谈好了价格", now / 1000 - 3600);
        synchronized (s) {
            s.users.get(uuid).contacts.put("13512345678", "李四");
        }
        call("13912345678", now / 1000 - 100);
        call("13512345678", now / 1000 - 200);
        for (int i = 0; i < 20; i++) {
            call("150000000" + (10 + i), now / 1000 - 1000 - i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.id_title_right_btn).performClick();
        ListView list = activity.findViewById(R.id.listContact);
        until(() -> list.getAdapter().getCount() == 10);
        Ui.settle(); // the first page is asked for twice as the screen starts: no answer to it may come after the second
        View customer = item(list, 0);
        assertEquals("张三", text(customer, R.id.userName));
        assertTrue(text(customer, R.id.city_call).endsWith("谈好了价格"));
        assertEquals(View.GONE, customer.findViewById(R.id.icon_call_type).getVisibility());
        assertEquals("李四", text(item(list, 1), R.id.userName));

        // scrolled to the end, twice before the page comes: the second page, once; the third at the next end
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        until(() -> list.getAdapter().getCount() >= 20);
        Ui.settle();
        assertEquals(20, list.getAdapter().getCount());
        shadowOf(list).getOnScrollListener().onScroll(list, 10, 10, 20);
        until(() -> list.getAdapter().getCount() == 22);

        list.performItemClick(customer, 0, 0);
        assertEquals(zhang.cu_id, started(CustomerDetail.class).getStringExtra("cu_id"));

        item(list, 1).findViewById(R.id.tag_call).performClick();
        Intent add = started(AddCustomer.class);
        assertEquals("李四", add.getStringExtra("customerName"));
        assertEquals("13512345678", add.getStringExtra("customerPhone"));

        // the row of the contact who is not a customer, reused for the customer
        View tag = list.getAdapter().getView(0, item(list, 1), list).findViewById(R.id.tag_call);
        assertFalse(tag.performClick());
        assertFalse(tag.isClickable());
    }

    @Test
    public void anUnreadableContactRecordsAnswerStopsTheSpinner() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.id_title_right_btn).performClick();
        Ui.settle();
        server.server().replies.put("ContactsLists", "");
        SwipeRefreshLayout spinner = activity.findViewById(R.id.lianxi_fragment_swipe);
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        spinner.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(spinner)).onRefresh();
        until(() -> !spinner.isRefreshing());
    }

    @Test
    public void theAddressBookIsSentInTheBackground() {
        Providers.ContactsProvider contacts = Providers.ContactsProvider.install();
        contacts.add("王五", "+86 150-0000-0001");
        contacts.add("赵六", "136 1234 5678");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<SendContactService> service = startedService(SendContactService.class);
        until(() -> shadowOf(service.get()).isStoppedBySelf());
        CrmServer.User user = server.server().users.get(uuid);
        assertEquals("王五", user.contacts.get("15000000001"));
        assertEquals("赵六", user.contacts.get("13612345678"));
        assertEquals(2, user.contacts.size());
    }

    @Test
    public void withoutTheContactsPermissionNothingIsSent() {
        Providers.ContactsProvider.install().add("王五", "15000000001");
        ServiceController<SendContactService> service = Robolectric.buildService(SendContactService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(Collections.emptyMap(), server.server().users.get(uuid).contacts);
    }
}
