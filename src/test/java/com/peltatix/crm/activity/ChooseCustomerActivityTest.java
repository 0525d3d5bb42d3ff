package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;

/** The customer picker that EditGenJIn opens when it has no customer: the list comes from ChooseCustomer. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCustomerActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheCustomersAndAnswersWithTheChosenOne() {
        String uuid = server.loggedIn("13800000000");
        server.server().addCustomer(uuid, "赵六", "13900000002");
        CrmServer.Customer wang = server.server().addCustomer(uuid, "王五", "13900000001");

        ChooseCustomerActivity choose = Robolectric.buildActivity(ChooseCustomerActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(wang.cu_id, shadowOf(choose).getResultIntent().getStringExtra("cu_id"));
    }
}
