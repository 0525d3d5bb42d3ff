/*
 * Robolectric tests for the customer edit screen, run against ServerRule's fake server. setUp logs
 * an account in and adds one customer with tag "1". The tests open the screen by that customer's
 * cu_id and read the same customer object afterwards to see what a save wrote. One test follows
 * the real route from the detail screen's button, edits the company and the tag, saves, and checks
 * that the resumed detail shows both. The other checks that back asks first only when a field
 * differs from what was loaded.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;

/** Edit a customer's data (job 20), opened from the detail's data tab. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerInfoTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The server's own record of the customer; the assertions read its fields after a save, so
     * they expect the save to update this object.
     */
    private CrmServer.Customer customer;

    @Before
    public void setUp() {
        String uuid = server.loggedIn("13800000000");
        customer = server.server().addCustomer(uuid, "张三", "13912345678");
        // Tag "1" is what the edit screen must show as 意向客户 when it opens.
        customer.tag_id = "1";
    }

    /**
     * Waits until the loaded name is shown, so the loaded values are in place before a caller
     * edits anything or presses back.
     */
    private EditCustomerInfo startEdit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCustomerInfo.class).putExtra("cu_id", customer.cu_id);
        EditCustomerInfo edit = Robolectric.buildActivity(EditCustomerInfo.class, intent).setup().get();
        until(() -> text(edit, R.id.edit_name).equals("张三"));
        return edit;
    }

    @Test
    public void editsAFieldAndTheTagSavesAndTheDetailShowsThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetail.class).putExtra("cu_id", customer.cu_id);
        ActivityController<CustomerDetail> detail = Robolectric.buildActivity(CustomerDetail.class, intent).setup();
        until(() -> text(detail.get(), R.id.customerName).equals("张三"));
        detail.get().findViewById(R.id.customerBtn).performClick();
        // The detail is not followed into EditCustomerInfo: the intent it started is taken, and
        // the detail is paused and stopped, so that restart and resume at the end make it show the
        // fresh data.
        Intent editIntent = shadowOf(detail.get()).getNextStartedActivity();
        detail.pause().stop();

        EditCustomerInfo edit = Robolectric.buildActivity(EditCustomerInfo.class, editIntent).setup().get();
        until(() -> text(edit, R.id.edit_name).equals("张三"));
        assertEquals("意向客户", text(edit, R.id.edit_tag));
        ((EditText) edit.findViewById(R.id.edit_company_name)).setText("三木科技");
        edit.findViewById(R.id.edit_tag_layout).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.tag_grid);
        // Lets the dialog's grid lay out its rows, so all six tag cells exist before they are
        // counted and clicked.
        ShadowLooper.idleMainLooper();
        assertEquals(6, grid.getChildCount());
        // Cell 2 is the third tag: the screen shows 成交客户 and the save sends tag_id "3", one above
        // the index.
        grid.getChildAt(2).performClick();
        assertEquals("成交客户", text(edit, R.id.edit_tag));
        edit.findViewById(R.id.toolbar_helper_right).performClick();
        until(edit::isFinishing);
        assertEquals("三木科技", customer.company_name);
        assertEquals("3", customer.tag_id);

        detail.restart().resume();
        until(() -> text(detail.get(), R.id.tv_tag).equals("成交客户") && text(detail.get(), R.id.tv_company_name).equals("三木科技"));
    }

    @Test
    public void backAsksOnlyWhenThereAreUnsavedEdits() {
        EditCustomerInfo unchanged = startEdit();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        EditCustomerInfo edit = startEdit();
        ((EditText) edit.findViewById(R.id.edit_remarks)).setText("回头再联系");
        // Once the remarks differ, back shows the unsaved-changes tip. Cancel keeps the screen,
        // and confirming leaves without a save, so the remarks stay empty on the server.
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("尚未保存，是否退出编辑？", text(dialog.getWindow().getDecorView(), R.id.tipContent));
        dialog.findViewById(R.id.cancelBtnDialog).performClick();
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        dialog.findViewById(R.id.deleteBtnDialog).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("", customer.remarks);
    }
}
