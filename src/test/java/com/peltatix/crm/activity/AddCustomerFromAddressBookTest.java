/*
 * Tests the screen that lists address-book contacts so they can be added as customers, with a fake
 * contacts provider and a logged-in user on the local server. The first test checks which contacts
 * are left out, filtering by digits and letters, adding one through AddCustomer and the result it
 * returns, and adding all after a confirm dialog. The other tests cover an empty book, a book
 * holding only a short number, and empty or refusing server answers, which must show errors and
 * leave the screen open.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.confirmDialog;
import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltatix.crm.Providers;
import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Add customers from the address book (job 22). */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerFromAddressBookTest {
    /**
     * Each test gets a fresh server, proxy and reset static state; loggedIn must run before any
     * activity that reads the stored login.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private static List<String> names(ListView list) {
        // populateItems lays out a child for every adapter item, so child index equals item
        // position here.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.contact_name));
        }
        return names;
    }

    @Test
    public void listsContactsNotYetCustomersFiltersAddsOneAndAddsAll() {
        // Installed before the activity is built, because the activity reads contacts during
        // setup.
        Providers.ContactsProvider contacts = Providers.ContactsProvider.install();
        // Of these four, only the second and fourth are expected in the list: the five-digit
        // number is not offered, and the third matches an existing customer.
        contacts.add("客服", "10086");
        contacts.add("王五", "139-0000-0001");
        contacts.add("张三", "13912345678");
        contacts.add("赵六", "139 0000 0002");
        String uuid = server.loggedIn("13800000000");
        // This server-side customer has the third contact's number, so that contact is hidden.
        server.server().addCustomer(uuid, "张三", "13912345678");

        AddCustomerFromAddressBook book = Robolectric.buildActivity(AddCustomerFromAddressBook.class).setup().get();
        ListView list = book.findViewById(R.id.country_lvcountry);
        // The list fills only after the server's customer answer arrives, so the test waits for
        // the count to reach 2.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("王五", "赵六"), names(list));
        list.requestLayout(); // the rows at the screen's width, as it lays them out (populateItems makes them 100 px)
        Ui.settle();
        View first = list.getChildAt(0);
        // The number's left edge lines up with the name's in a row laid out at full width.
        assertEquals(first.findViewById(R.id.contact_phone).getLeft(), first.findViewById(R.id.contact_name).getLeft());

        EditText filter = book.findViewById(R.id.filter_edit);
        // Digits filter by number and match only the fourth contact; letters match the second
        // contact by name.
        filter.setText("0002");
        assertEquals(Arrays.asList("赵六"), names(list));
        filter.setText("wang");
        assertEquals(Arrays.asList("王五"), names(list));
        // Clearing the filter brings back both rows, so row 0 is the second contact again.
        filter.setText("");

        View row = list.getChildAt(0);
        row.findViewById(R.id.contact_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
        // The add button opens AddCustomer with request code 10103, and the name is filled in from
        // the contact.
        assertEquals(10103, add.requestCode);
        AddCustomer addCustomer = Robolectric.buildActivity(AddCustomer.class, add.intent).setup().get();
        assertEquals("王五", ((EditText) addCustomer.findViewById(R.id.edit_customer_name)).getText().toString());
        addCustomer.findViewById(R.id.toolbar_helper_right).performClick();
        until(addCustomer::isFinishing);
        // A successful save finishes AddCustomer with result code 10104.
        assertEquals(10104, shadowOf(addCustomer).getResultCode());
        // The result is handed back by hand, because the two activities were built separately and
        // Robolectric does not pass it between them.
        shadowOf(book).receiveResult(add.intent, 10104, shadowOf(addCustomer).getResultIntent());
        shadowOf(list).populateItems();
        // The added row swaps its add button for the added mark, while the other row stays
        // addable.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.contact_added).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.contact_add).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.contact_add).getVisibility());

        // Add-all asks for confirmation first, and the screen finishes once the server has saved
        // the contacts.
        book.findViewById(R.id.toolbar_helper_right).performClick();
        confirmDialog();
        until(book::isFinishing);
        List<String> customers = new ArrayList<>();
        server.server().customersOf(uuid).forEach(c -> customers.add(c.name + " " + c.mobile));
        // The server stores numbers with dashes and spaces stripped, for example 139-0000-0001
        // becomes 13900000001, and the existing customer comes first.
        assertEquals(Arrays.asList("张三 13912345678", "王五 13900000001", "赵六 13900000002"), customers);
    }

    @Test
    public void anEmptyBookOrOneWithoutMobileNumbersShowsNoContentAndAddAllCloses() {
        Providers.ContactsProvider contacts = Providers.ContactsProvider.install();
        server.loggedIn("13800000000");
        AddCustomerFromAddressBook empty = Robolectric.buildActivity(AddCustomerFromAddressBook.class).setup().get();
        Ui.settle();
        // With no contacts, add-all closes the screen at once, without a dialog.
        empty.findViewById(R.id.toolbar_helper_right).performClick();
        assertTrue(empty.isFinishing());

        // A book with only a short number shows the no-content layout, and add-all still closes at
        // once.
        contacts.add("客服", "10086");
        AddCustomerFromAddressBook book = Robolectric.buildActivity(AddCustomerFromAddressBook.class).setup().get();
        until(() -> book.findViewById(R.id.noContentLayout).getVisibility() == View.VISIBLE);
        Ui.settle();
        book.findViewById(R.id.toolbar_helper_right).performClick();
        assertTrue(book.isFinishing());
    }

    @Test
    public void emptyAnswersAreFailuresNotCrashes() {
        Providers.ContactsProvider.install().add("王五", "13900000001");
        server.loggedIn("13800000000");
        // An empty body from the customer endpoint must show the network-error toast rather than
        // crash.
        server.server().replies.put("ChooseCustomer", "");
        ActivityController<AddCustomerFromAddressBook> book = Robolectric.buildActivity(AddCustomerFromAddressBook.class).setup();
        until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // A status-0 answer shows the server's own message as a toast.
        server.server().replies.put("ChooseCustomer", "{\"status\":0,\"msg\":\"用户不存在，请重新登录\"}");
        book.pause().resume(); // a refusal has no list
        until(() -> "用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        // The customer list answers normally again, while the add-all endpoint now replies empty.
        server.server().replies.clear();
        server.server().replies.put("FullAdds", "");
        book.pause().resume(); // the customers load again
        Ui.settle();
        book.get().findViewById(R.id.toolbar_helper_right).performClick();
        confirmDialog();
        Ui.settle();
        // A failed add-all keeps the screen open and enables its button again, so the user can
        // retry.
        assertFalse(book.get().isFinishing());
        assertTrue(book.get().findViewById(R.id.toolbar_helper_right).isEnabled());
    }
}
