/*
 * Tests CustomerDetail against a customer seeded on the local server: the header and tag, the star
 * that toggles importance with tip dialogs and failure toasts, and the call, SMS and QQ intents.
 * It also covers the data tab's fields, the business card opening ScanBusinessCard and then
 * ZoomImg and being deleted, and dialling the shown number. The controller's pause and resume make
 * the screen load the customer again, which tests use after changing the server's data.
 * startDetail waits until the server's answer is on screen before a test goes on.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.confirmDialog;
import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.ZoomImg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import crmserver.CrmServer;

/** Customer detail (job 18) and its data tab with the business card (job 19). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The server's own object: fields changed here show in its next answer, and tests read back
     * what the server changes (import_status, visiting).
     */
    private CrmServer.Customer customer;
    /**
     * Kept so tests can pause and resume the screen to make it reload.
     */
    private ActivityController<CustomerDetail> controller;

    @Before
    public void setUp() {
        String uuid = server.loggedIn("13800000000");
        customer = server.server().addCustomer(uuid, "张三", "13912345678");
        // Tag id 1 shows as the tag text checked in the first test.
        customer.tag_id = "1";
        customer.qq = "12345";
        customer.company_name = "三木科技";
    }

    /** Started as the customer list, search results and important customers start it. */
    private CustomerDetail startDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetail.class).putExtra("cu_id", customer.cu_id);
        controller = Robolectric.buildActivity(CustomerDetail.class, intent).setup();
        CustomerDetail detail = controller.get();
        // Waits for both name and company, since both come from the server answer.
        until(() -> text(detail, R.id.customerName).equals("张三") && text(detail, R.id.tv_company_name).equals("三木科技"));
        return detail;
    }

    private static String dialogText() {
        // Reads the text of the tip dialog shown by the star and QQ buttons.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zy_toast_tx)).getText().toString();
    }

    /** The star and QQ tips close themselves from a thread 2 s later; the test goes on when that thread is done. */
    private static void tipCloses() {
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsTheCustomerAndTheStarTogglesImportance() {
        CustomerDetail detail = startDetail();
        assertEquals("意向客户", text(detail, R.id.tv_tag));

        detail.findViewById(R.id.zyyf).performClick();
        // The first tap marks the customer important (import_status 1); the test waits for the
        // server change and the dialog.
        until(() -> customer.import_status == 1 && ShadowDialog.getLatestDialog() != null);
        until(() -> dialogText().equals("已设为重要客户"));
        tipCloses();

        detail.findViewById(R.id.zyyf).performClick();
        until(() -> dialogText().equals("已取消设置重要客户"));
        // A second tap clears importance, which sets import_status to 2.
        assertEquals(2, customer.import_status);
        tipCloses();

        // With the customer gone, the server refuses and the app shows the failure toast.
        server.server().customers.remove(customer.cu_id);
        detail.findViewById(R.id.zyyf).performClick();
        until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));

        // Resetting the toasts makes the next wait see a new toast, not the one already shown.
        ShadowToast.reset();
        server.server().replies.put("IsSetImportant", ""); // an empty answer is a failure too, not a crash
        detail.findViewById(R.id.zyyf).performClick();
        until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void callSmsAndQqGiveTheirIntents() {
        // Granted so confirming in the dialog starts the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CustomerDetail detail = startDetail();

        detail.findViewById(R.id.call).performClick();
        // Calling asks for confirmation in a dialog first, while SMS starts straight away.
        confirmDialog();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());

        detail.findViewById(R.id.sns).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());

        detail.findViewById(R.id.qq).performClick();
        // Without the QQ package installed, a tip shows and no activity starts.
        assertEquals("您还没有下载QQ客户端", dialogText());
        assertNull(shadowOf(detail).getNextStartedActivity());
        tipCloses();

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the package is installed, the QQ button opens a chat whose uin is the customer's qq
        // field.
        shadowOf(detail.getPackageManager()).installPackage(qq);
        detail.findViewById(R.id.qq).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());

        customer.mobile = "13900000009"; // changed elsewhere: the dialog, made once, shows the reloaded number it dials
        // Pause and resume make the screen load the customer again.
        controller.pause().resume();
        Ui.settle();
        detail.findViewById(R.id.call).performClick();
        assertEquals("13900000009", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipContent));
        confirmDialog();
        assertEquals("tel:13900000009", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void dataTabShowsTheFieldsAndTheCardOpensFullViewAndDeletes() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x5 PNG, so the image views end up with a decoded drawable.
        Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.server().files.put("upload/card/1.png", png.toByteArray());
        customer.visiting = "upload/card/1.png";
        customer.email = "zs@example.com";
        CustomerDetail detail = startDetail();
        // The number is shown grouped 3-4-4.
        assertEquals("139 1234 5678", text(detail, R.id.tv_telephone));
        assertEquals("zs@example.com", text(detail, R.id.tv_email));
        assertEquals("12345", text(detail, R.id.tv_qq));

        detail.findViewById(R.id.businessCard_fragment).performClick();
        Intent scan = Ui.started(ScanBusinessCard.class);
        // The card's server path is passed on as a full URL under the app's server address.
        assertEquals("http://203.0.113.10/crm2/upload/card/1.png", scan.getStringExtra("imgUrl"));

        ScanBusinessCard card = Robolectric.buildActivity(ScanBusinessCard.class, scan).setup().get();
        ImageView image = card.findViewById(R.id.img_businessCard_activity);
        until(() -> image.getDrawable() != null);
        // A tap on the card opens ZoomImg, and a tap on the full image closes it.
        image.performClick();
        Intent zoom = Ui.started(ZoomImg.class);
        ZoomImg zoomImg = Robolectric.buildActivity(ZoomImg.class, zoom).setup().get();
        ImageView full = zoomImg.findViewById(R.id.zoom_img);
        until(() -> full.getDrawable() != null);
        full.performClick();
        assertTrue(zoomImg.isFinishing());

        // An empty answer makes the delete fail with a toast, and the screen stays open for
        // another try.
        server.server().replies.put("DeVisiting", ""); // an empty answer is a failed delete
        card.findViewById(R.id.toolbar_helper_right).performClick();
        confirmDialog();
        until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        server.server().replies.clear();
        // A second confirm, now with normal answers, deletes the card, clears visiting and removes
        // the file on the server.
        confirmDialog();
        until(card::isFinishing);
        assertEquals("", customer.visiting);
        assertFalse(server.server().files.containsKey("upload/card/1.png"));
    }

    @Test
    public void theDataTabDialsTheNumberItShowsAndKeepsItsFieldsWhenTheCustomerIsGone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A landline number, shown grouped 3-4-4 as in the wait below.
        customer.mobile = "01012345678";
        ActivityController<CustomerDetail> controller = Robolectric.buildActivity(CustomerDetail.class,
                new Intent().putExtra("cu_id", customer.cu_id)).setup();
        CustomerDetail detail = controller.get();
        until(() -> text(detail, R.id.tv_telephone).equals("010 1234 5678"));
        detail.findViewById(R.id.callLayout).performClick();
        confirmDialog();
        // The dial intent carries the number as shown, spaces included.
        assertEquals("tel:010 1234 5678", shadowOf(detail).getNextStartedActivity().getDataString());

        // the number changed elsewhere: after the reload the dialog shows the new one
        customer.mobile = "13912345678";
        controller.pause().resume();
        until(() -> text(detail, R.id.tv_telephone).equals("139 1234 5678"));
        detail.findViewById(R.id.callLayout).performClick();
        assertEquals("139 1234 5678", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipContent));
        confirmDialog();
        assertEquals("tel:139 1234 5678", shadowOf(detail).getNextStartedActivity().getDataString());

        // Settling lets the last reload finish before the customer is removed.
        Ui.settle();
        server.server().customers.remove(customer.cu_id);
        controller.pause().resume();
        Ui.settle();
        // A reload that fails because the customer is gone leaves the shown fields as they were.
        assertEquals("三木科技", text(detail, R.id.tv_company_name));
        assertEquals("139 1234 5678", text(detail, R.id.tv_telephone));
    }
}
