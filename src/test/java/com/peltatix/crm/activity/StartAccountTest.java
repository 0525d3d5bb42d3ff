/*
 * Tests the app's launch and account screens against the fake server that ServerRule provides.
 * They cover the splash and guide, the start screen's buttons, demo mode with its floating badge,
 * login, three-step registration and password reset, the password change and a multipart upload
 * through the activity's Post helper. State passes between steps through the "USER" shared
 * preferences, the server's users, codes and replies maps, and the intents each screen starts,
 * which the tests open in turn to continue a flow. Slide-ins, the splash delay and the code
 * countdown are driven by idling the main looper for fixed spans.
 */
package com.peltatix.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.widgets.FloatView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import crmserver.CrmServer;
import okhttp3.FormBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: launch, start screen, demo, login, register, forgotten and changed password. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Returns the preferences file where the tests find the stored login (uuid, mobile, password,
     * rgsTime) and the isFirst flag.
     */
    private SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    private static void idle(int seconds) {
        // Runs the main looper's tasks, including delayed ones, over the given span, so timers
        // such as the splash delay or a countdown advance without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * setText replaces the whole field, so each call in a loop starts from the given text alone.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The start screen's buttons become clickable only after their slide-in, so two seconds are
     * idled before any tap.
     */
    private StartActivity startScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(2);
        return start;
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseButtonLeadsToTheStartScreen() {
        TwinklingActivity splash = Robolectric.buildActivity(TwinklingActivity.class).setup().get();
        // Three seconds cover the splash delay. On a first launch the splash then shows the
        // three-page guide instead of moving on.
        idle(3);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.guideViewPager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(3, guide.getAdapter().getCount());
        // The pager is moved to its last page, index 2, and the looper idled before the guide's
        // button is clicked.
        guide.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.feelBtn).performClick();
        Ui.started(StartActivity.class);
        assertTrue(splash.isFinishing());
        // Leaving the guide writes isFirst as false. Later tests set that value by hand to skip
        // the guide.
        assertFalse(user().getBoolean("isFirst", true));
    }

    @Test
    public void laterLaunchGoesToMainWithAStoredLoginElseToTheStartScreen() {
        user().edit().putBoolean("isFirst", false).commit();
        // With isFirst false and no stored login, the splash opens the start screen.
        Robolectric.buildActivity(TwinklingActivity.class).setup();
        idle(3);
        Ui.started(StartActivity.class);

        String uuid = server.loggedIn("13800001111");
        // After loggedIn, the same launch opens MainActivity and loads the stored uuid into
        // CrmApplication.
        Robolectric.buildActivity(TwinklingActivity.class).setup();
        idle(3);
        Ui.started(MainActivity.class);
        assertEquals(uuid, CrmApplication.getUuid());
    }

    @Test
    public void aStartImageFromTheServerShowsOnTheNextLaunch() throws Exception {
        user().edit().putBoolean("isFirst", false).commit();
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The server offers a start image with a time stamp. The first launch shows no image yet
        // but downloads it and stores the stamp under startImageTime. Only the next launch
        // displays it.
        server.server().setStartImage("Uploads/start/spring.png", image, 1700000000L);
        SharedPreferences startPage = RuntimeEnvironment.getApplication().getSharedPreferences("STARTPAGE", Context.MODE_PRIVATE);

        TwinklingActivity first = Robolectric.buildActivity(TwinklingActivity.class).setup().get();
        assertNull(((ImageView) first.findViewById(R.id.twinklingImg)).getDrawable());
        // The -1 default tells a stamp not yet stored apart from the one the server sent.
        Ui.until(() -> startPage.getLong("startImageTime", -1) == 1700000000L);
        File file = new File(Environment.getExternalStorageDirectory(), "CRM/image/startImage.png");
        // The saved file must match the served bytes exactly.
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));

        TwinklingActivity next = Robolectric.buildActivity(TwinklingActivity.class).setup().get();
        assertNotNull(((ImageView) next.findViewById(R.id.twinklingImg)).getDrawable());
    }

    @Test
    public void startScreenButtonsWorkOnceTheyHaveSlidIn() {
        server.loggedIn("13800001111");
        // create, start and resume without visible() leave the start screen before its slide-in,
        // when the buttons must not yet be clickable.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create().start().resume();
        StartActivity start = controller.get();
        assertNull(user().getString("uuid", null));
        assertFalse(start.findViewById(R.id.btn_register).isClickable());
        // visible() attaches the window, which starts the slide-in. After two seconds all four
        // buttons are visible and clickable, and each opens its own screen.
        controller.visible();
        idle(2);
        int[] buttons = {R.id.btn_login, R.id.btn_demo, R.id.btn_forgot_psw, R.id.btn_register};
        for (int id : buttons) {
            assertTrue(start.findViewById(id).isClickable());
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
        Ui.click(start, R.id.btn_login);
        Ui.started(LoginActivity.class);
        Ui.click(start, R.id.btn_forgot_psw);
        Ui.started(ForgotPsw.class);
        Ui.click(start, R.id.btn_register);
        Ui.started(Registert.class);
    }

    @Test
    public void demoOpensMainWithTheBadgeAndTheBadgeLeadsBack() {
        // The demo account's uuid is the device's ANDROID_ID, so a known value is set that must
        // reappear in preferences and among the server's users.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo0001");
        StartActivity start = startScreen();
        Ui.click(start, R.id.btn_demo);
        Intent intent = Ui.started(MainActivity.class);
        assertTrue(intent.getBooleanExtra("showDemoIcon", false));
        assertEquals("demo0001", user().getString("uuid", null));
        assertTrue(server.server().users.containsKey("demo0001"));

        // Opening MainActivity with the showDemoIcon extra adds a FloatView to the window manager.
        // The loop keeps the last one found.
        Ui.open(MainActivity.class, intent);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        FloatView badge = null;
        for (View view : windows.getViews()) {
            if (view instanceof FloatView) {
                badge = (FloatView) view;
            }
        }
        assertNotNull(badge);
        // Clicking the badge returns to the start screen with CLEAR_TOP and removes the badge's
        // view from the window manager.
        badge.performClick();
        Intent back = Ui.started(StartActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(windows.getViews().contains(badge));
    }

    @Test
    public void anEmptyReplyIsShownAsAFailure() {
        // The demo, login and get-code requests each get an empty reply, and every screen must
        // report that as a failure rather than a success.
        for (String name : new String[]{"Demonstration", "Login", "GetVerifyCode"}) {
            server.server().replies.put(name, ""); // 200 with an empty body
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "demo0001");
        StartActivity start = startScreen();
        Ui.click(start, R.id.btn_demo);
        // The demo button is enabled again once the failed request has ended, which is what the
        // test waits for.
        Ui.until(() -> start.findViewById(R.id.btn_demo).isEnabled());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_sjh_login, "13800001111");
        type(login, R.id.edit_mm_login, "abc123");
        Ui.click(login, R.id.btn_login_in);
        Ui.until(() -> "网络错误，登录失败".equals(Ui.tip()));
        Registert register = Robolectric.buildActivity(Registert.class).setup().get();
        type(register, R.id.edit_phone_zc, "13900002222");
        Ui.click(register, R.id.btn_next1_zc);
        Ui.until(() -> "网络错误".equals(Ui.tip()));
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        CrmServer.User account = server.server().addUser("13800001111", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed with spaces but must be stored without them. The password must be
        // stored as StringUtils.sha256Hex of the text, next to the account's uuid and reg_time.
        type(login, R.id.edit_sjh_login, "138 0000 1111");
        type(login, R.id.edit_mm_login, "abc123");
        Ui.click(login, R.id.btn_login_in);
        Ui.started(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800001111", user().getString("mobile", null));
        assertEquals(StringUtils.sha256Hex("abc123"), user().getString("password", null));
        assertEquals(account.uuid, user().getString("uuid", null));
        assertEquals(account.reg_time, user().getLong("rgsTime", 0));
    }

    @Test
    public void loginChecksEachFieldAndShowsTheServersRefusal() {
        server.server().addUser("13800001111", "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is a phone, a password and the expected tip: a phone one digit short, one with
        // a rejected prefix, an empty password and a three-character one. These checks need no
        // request, so idling the looper once is enough before reading the tip.
        String[][] cases = {
                {"1380000111", "abc123", "手机号码有误，请重新输入"},
                {"12800001111", "abc123", "手机号码有误，请重新输入"},
                {"13800001111", "", "密码不能为空，请重新输入"},
                {"13800001111", "abc", "请输入至少6位的密码"},
        };
        for (String[] c : cases) {
            type(login, R.id.edit_sjh_login, c[0]);
            type(login, R.id.edit_mm_login, c[1]);
            Ui.click(login, R.id.btn_login_in);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], Ui.tip());
        }
        // A six-character wrong password passes the local checks and reaches the server, whose
        // refusal is shown. No activity starts and the login button is enabled again.
        type(login, R.id.edit_mm_login, "abc124");
        Ui.click(login, R.id.btn_login_in);
        Ui.until(() -> "错误，密码错误".equals(Ui.tip()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_login_in).isEnabled());
    }

    @Test
    public void registerInThreeStepsWithTheIssuedCode() {
        Registert first = Robolectric.buildActivity(Registert.class).setup().get();
        type(first, R.id.edit_phone_zc, "13900002222");
        Ui.click(first, R.id.btn_next1_zc);
        Intent step2 = Ui.started(Register2.class);
        assertEquals("13900002222", step2.getStringExtra("phoneNumber"));

        Register2 second = Ui.open(Register2.class, step2);
        String code = server.server().codes.get("13900002222");
        // Whatever code the server issued, a different six-digit code is typed first, so the
        // wrong-code path runs before the real code is entered.
        type(second, R.id.edit_yzm_zc, code.equals("000000") ? "111111" : "000000");
        Ui.click(second, R.id.btn_next2_zc);
        Ui.until(() -> "验证码错误".equals(Ui.tip()));
        type(second, R.id.edit_yzm_zc, code);
        Ui.click(second, R.id.btn_next2_zc);
        Intent step3 = Ui.started(Register3.class);

        Register3 third = Ui.open(Register3.class, step3);
        // The password contains &, =, % and +, which must reach the server unchanged through the
        // form encoding.
        type(third, R.id.edit_mm_zc, "p&ss=9%+");
        Ui.click(third, R.id.btn_next3_zc);
        Ui.started(MainActivity.class);
        CrmServer.User account = server.server().userByMobile("13900002222");
        assertEquals("p&ss=9%+", account.password);
        assertEquals(account.uuid, user().getString("uuid", null));
        assertEquals(account.reg_time, user().getLong("rgsTime", 0));
    }

    @Test
    public void theCodeCountsDownForSixtySecondsThenCanBeSentAgain() {
        Registert first = Robolectric.buildActivity(Registert.class).setup().get();
        type(first, R.id.edit_phone_zc, "13900002222");
        Ui.click(first, R.id.btn_next1_zc);
        Register2 second = Ui.open(Register2.class, Ui.started(Register2.class));
        String code = server.server().codes.get("13900002222");
        TextView countDown = (TextView) second.findViewById(R.id.djs_register_yzm);
        idle(30);
        // After 30 s idled the label may read 29 to 31 s, depending on when the first tick ran,
        // and it stays unclickable.
        assertTrue(countDown.getText().toString().matches("(29|30|31)s后重新获取"));
        assertFalse(countDown.isClickable());
        // 61 s in all end the count, and the label becomes a resend button.
        idle(31);
        assertEquals("重新获取", countDown.getText().toString());
        countDown.performClick();
        // A resend makes the server replace the code for this phone.
        Ui.until(() -> !code.equals(server.server().codes.get("13900002222")));
        Ui.until(() -> "验证码已发送".equals(Ui.tip()));
        idle(5);
        assertTrue(countDown.getText().toString().matches("5\\ds后重新获取")); // the waits for the answer ran the clock too
        idle(60);
        // Another 60 s end the second count. Registering the phone on the server makes the next
        // request fail, so the label shows its failure text and is clickable again.
        server.server().addUser("13900002222", "abc123"); // registered meanwhile: the server refuses a new code
        countDown.performClick();
        Ui.until(() -> "该手机号已注册".equals(Ui.tip()));
        assertEquals("验证码获取失败，重新获取", countDown.getText().toString());
        assertTrue(countDown.isClickable());
    }

    @Test
    public void releasingDeleteClearsThePhoneField() {
        Registert register = Robolectric.buildActivity(Registert.class).setup().get();
        ForgotPsw forgot = Robolectric.buildActivity(ForgotPsw.class).setup().get();
        EditText[] phones = {(EditText) register.findViewById(R.id.edit_phone_zc), (EditText) forgot.findViewById(R.id.edit_sjh_wj)};
        for (EditText phone : phones) {
            phone.setText("13900002222");
            // Only the key-up of DEL is sent, and that alone must empty the whole phone field on
            // both the register and reset screens.
            phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            assertEquals("", phone.getText().toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNetworkFailureInARegisterOrResetStepIsShown() throws Exception {
        // Port 0 asks for a free port, and the socket closes at the end of the try block. The
        // proxy port points there so each step's request is expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // nothing answers there
        }
        Object[][] steps = {
                {Registert.class, R.id.edit_phone_zc, "13900002222", R.id.btn_next1_zc},
                {Register2.class, R.id.edit_yzm_zc, "123456", R.id.btn_next2_zc},
                {Register3.class, R.id.edit_mm_zc, "pass99", R.id.btn_next3_zc},
                {ForgorPsw2.class, R.id.edit_yzm_wj, "123456", R.id.btn_next2_wj},
                {ForgotPsw3.class, R.id.edit_mm_wj, "new456", R.id.btn_next3_wj},
        };
        for (Object[] step : steps) {
            // Each step is opened directly with the phoneNumber extra instead of being reached
            // through the previous step.
            BaseActivity screen = Ui.open((Class<BaseActivity>) step[0], new Intent().putExtra("phoneNumber", "13900002222"));
            type(screen, (int) step[1], (String) step[2]);
            // The previous toast is cancelled so the tip read next cannot be the one left by the
            // step before.
            TipUtil.cancelCustomerToast();
            Ui.click(screen, (int) step[3]);
            Ui.until(() -> "网络错误".equals(Ui.tip()));
        }
    }

    @Test
    public void aRegisteredPhoneIsSentToLogin() {
        server.server().addUser("13900002222", "abc123");
        Registert first = Robolectric.buildActivity(Registert.class).setup().get();
        type(first, R.id.edit_phone_zc, "13900002222");
        Ui.click(first, R.id.btn_next1_zc);
        Ui.started(LoginActivity.class);
        // A phone that is already registered goes to login, and the server issues no code for it.
        assertNull(server.server().codes.get("13900002222"));
    }

    @Test
    public void resetThePasswordInThreeStepsAndLogInWithTheNewOne() {
        CrmServer.User account = server.server().addUser("13700003333", "old123");
        user().edit().putLong("rgsTime", account.reg_time - 86400).commit(); // another account's, from an earlier login
        ForgotPsw first = Robolectric.buildActivity(ForgotPsw.class).setup().get();
        type(first, R.id.edit_sjh_wj, "13700003333");
        Ui.click(first, R.id.btn_next1_psw1);
        ForgorPsw2 second = Ui.open(ForgorPsw2.class, Ui.started(ForgorPsw2.class));
        type(second, R.id.edit_yzm_wj, server.server().codes.get("13700003333"));
        Ui.click(second, R.id.btn_next2_wj);
        ForgotPsw3 third = Ui.open(ForgotPsw3.class, Ui.started(ForgotPsw3.class));
        type(third, R.id.edit_mm_wj, "n&w=4%+6");
        Ui.click(third, R.id.btn_next3_wj);
        Ui.started(MainActivity.class);
        assertEquals("密码重置成功", Ui.tip());
        // After the reset, the stored rgsTime is replaced by the reset account's reg_time, and a
        // login with the new password reaches MainActivity.
        assertEquals(account.reg_time, user().getLong("rgsTime", 0));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_sjh_login, "13700003333");
        type(login, R.id.edit_mm_login, "n&w=4%+6");
        Ui.click(login, R.id.btn_login_in);
        Ui.started(MainActivity.class);
    }

    @Test
    public void anUnknownPhoneCannotBeReset() {
        ForgotPsw first = Robolectric.buildActivity(ForgotPsw.class).setup().get();
        type(first, R.id.edit_sjh_wj, "13700003333");
        Ui.click(first, R.id.btn_next1_psw1);
        Ui.until(() -> "该手机号未注册".equals(Ui.tip()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changeThePasswordFromSettings() {
        String uuid = server.loggedIn("13600004444");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        Ui.click(settings, R.id.changePsw);
        ChangePsw change = Ui.open(ChangePsw.class, Ui.started(ChangePsw.class));
        // The old password typed is 123456, which the loggedIn account must hold for the change to
        // pass.
        type(change, R.id.edit_oldPsw, "123456");
        type(change, R.id.edit_newPsw, "654321");
        type(change, R.id.edit_newsurePsw, "654321");
        Ui.click(change, R.id.btn_sure_psw);
        Ui.until(change::isFinishing);
        // The server keeps the new password as typed, while preferences hold the sha256Hex form.
        assertEquals("654321", server.server().users.get(uuid).password);
        assertEquals(StringUtils.sha256Hex("654321"), user().getString("password", null));
    }

    @Test
    public void afterALoginThePasswordCanBeChanged() {
        CrmServer.User account = server.server().addUser("13600004444", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_sjh_login, "13600004444");
        type(login, R.id.edit_mm_login, "123456");
        Ui.click(login, R.id.btn_login_in);
        Ui.open(MainActivity.class, Ui.started(MainActivity.class));
        // After a login, preferences do not hold the typed password, yet the change screen accepts
        // the typed old password.
        assertFalse("123456".equals(user().getString("password", null)));
        ChangePsw change = Robolectric.buildActivity(ChangePsw.class).setup().get();
        type(change, R.id.edit_oldPsw, "123456");
        type(change, R.id.edit_newPsw, "654321");
        type(change, R.id.edit_newsurePsw, "654321");
        Ui.click(change, R.id.btn_sure_psw);
        Ui.until(change::isFinishing);
        assertEquals("654321", account.password);
    }

    @Test
    public void changingThePasswordChecksEachFieldInTurn() {
        String uuid = server.loggedIn("13600004444");
        ChangePsw change = Robolectric.buildActivity(ChangePsw.class).setup().get();
        // Each row holds the old, new and confirmation passwords and the expected tip, in the
        // order the screen checks them. Each row fails one check that the rows before it passed.
        // An empty confirmation gives the same tip as an empty new password.
        String[][] cases = {
                {"", "654321", "654321", "旧密码不允许为空！"},
                {"123455", "654321", "654321", "旧密码错误，请重新输入！"},
                {"123456", "", "654321", "新密码不允许为空！"},
                {"123456", "6543", "6543", "请输入至少6位的密码"},
                {"123456", "123456", "123456", "请输入不一样的密码"},
                {"123456", "654321", "", "新密码不允许为空！"},
                {"123456", "654321", "654322", "两次新密码不一致，请重新输入！"},
        };
        for (String[] c : cases) {
            type(change, R.id.edit_oldPsw, c[0]);
            type(change, R.id.edit_newPsw, c[1]);
            type(change, R.id.edit_newsurePsw, c[2]);
            Ui.click(change, R.id.btn_sure_psw);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], Ui.tip());
        }
        // the server still holds another password: it refuses
        server.server().users.get(uuid).password = "000000";
        type(change, R.id.edit_oldPsw, "123456");
        type(change, R.id.edit_newPsw, "654321");
        type(change, R.id.edit_newsurePsw, "654321");
        Ui.click(change, R.id.btn_sure_psw);
        Ui.until(() -> "修改密码失败，请重新修改！".equals(Ui.tip()));
        // A refused change leaves the stored password at its earlier value and keeps the screen
        // open.
        assertEquals("123456", user().getString("password", null));
        assertFalse(change.isFinishing());
    }

    @Test
    public void aFileIsPostedOnceWithTheFormsFields() throws Exception {
        String uuid = server.loggedIn("13600004444");
        CrmServer.Customer customer = server.server().addCustomer(uuid, "张三", "13800001111");
        // A three-byte temporary file is posted as the voice part, together with the cu_id and
        // content form fields.
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        FormBody fields = new FormBody.Builder().add("cu_id", customer.cu_id).add("content", "回访").build();
        // Post is called on a LoginActivity with a callback that does nothing. The test watches
        // the server for the new follow-up, then checks its content and the bytes stored under its
        // voice path.
        Robolectric.buildActivity(LoginActivity.class).setup().get().Post("http://203.0.113.10/crm2/index.php/Home/Index/WriteFollowUp",
                "voice", "a.amr", voice, fields, new okhttp3.Callback() {
                    public void onFailure(okhttp3.Call call, IOException e) {
                    }

                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    }
                });
        Ui.until(() -> !server.server().followUpsOf(customer.cu_id).isEmpty());
        CrmServer.FollowUp record = server.server().followUpsOf(customer.cu_id).get(0);
        assertEquals("回访", record.content);
        assertArrayEquals(new byte[]{1, 2, 3}, server.server().files.get(record.voice));
    }
}
