/*
 * Checks AddCustomer's validation and save: a missing name or a ten-digit number each show a tip
 * and send nothing to the server. A number written with spaces is saved as bare digits, after
 * which the screen finishes.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.tip;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import crmserver.CrmServer;

/** Add a customer (job 21), started from the "+" popup with no extras. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void refusesAnEmptyNameOrABadNumberAndSavesAGoodOne() {
        // The save posts under this user's uuid, so customersOf(uuid) sees the result.
        String uuid = server.loggedIn("13800000000");
        AddCustomer activity = Robolectric.buildActivity(AddCustomer.class).setup().get();
        EditText name = activity.findViewById(R.id.edit_customer_name);
        EditText phone = activity.findViewById(R.id.edit_customer_phone);

        phone.setText("13912345678");
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        // The name is checked before the number, so this tip appears even though the number is
        // valid.
        assertEquals("请输入客户姓名", tip());

        name.setText("王五");
        // Ten digits, one short of a mobile number.
        phone.setText("1391234567");
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        assertEquals("请输入正确的手机号码", tip());
        // Running the posted tasks shows the refusal does not finish the screen later or reach the
        // server.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(server.server().customersOf(uuid).isEmpty());

        // Spaces are dropped before the check and the save, so this passes and is stored as
        // 13912345678.
        phone.setText("139 1234 5678");
        activity.findViewById(R.id.toolbar_helper_right).performClick();
        // The screen finishes only after the server has answered.
        until(activity::isFinishing);
        List<CrmServer.Customer> customers = server.server().customersOf(uuid);
        assertEquals(1, customers.size());
        assertEquals("王五", customers.get(0).name);
        assertEquals("13912345678", customers.get(0).mobile);
    }
}
