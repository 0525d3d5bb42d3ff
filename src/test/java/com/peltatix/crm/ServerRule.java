package com.peltatix.crm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.peltatix.crm.dbutils.db.DBManager;
import com.peltatix.crm.dbutils.db.DatabaseHelper;
import com.peltatix.crm.utils.Constan;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.TipUtil;
import com.peltatix.crm.utils.WindowUtils;
import com.peltatix.crm.utils.voice.MediaManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import crmserver.CrmServer;

/**
 * Starts the stand-in CRM server on a free loopback port and points the JVM's HTTP proxy at it, so
 * the app's calls to 203.0.113.10 and apis.baidu.com reach it; undoes both after the test. Each test
 * also starts as a new run of the app: the static fields that outlive a Robolectric test are reset.
 */
public class ServerRule extends ExternalResource {

    private CrmServer server;

    @Override
    protected void before() throws Throwable {
        freshRun();
        server = CrmServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        // what the app shows from static fields (a tip, the demo badge, a voice) goes while this test's looper runs
        TipUtil.cancelCustomerToast();
        WindowUtils.hidePopupWindow();
        MediaManager.release();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Static fields outlive a test: DBManager's first instance (with the previous test's database), the uuid, the list flags, MainActivity's tabs. */
    private static void freshRun() throws ReflectiveOperationException {
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DBManager old = (DBManager) instance.get(null);
        if (old != null) {
            Field helper = DBManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            ((DatabaseHelper) helper.get(old)).close();
            instance.set(null, null);
        }
        OpenHelperManager.setHelper(null);
        CrmApplication.setUuid(null);
        Constan.isYanshi = 10012;
        CrmApplication.customerListLoadedFromDataBase = true;
        CrmApplication.importantCustomerListLoadedFromDataBase = true;
        MainActivity.isForeground = false;
        MainActivity.fragmentManager = null;
        MainActivity.lastPosition.set(0);
        MainActivity.oldPosition = 0;
    }

    public CrmServer server() {
        return server;
    }

    /** Makes a user with password "123456" on the server and stores the login as LoginActivity did before it kept only the password's digest (and MainActivity's CrmApplication.setUuid); returns the uuid. */
    public String loggedIn(String mobile) {
        CrmServer.User user = server.addUser(mobile, "123456");
        RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
                .putString("mobile", mobile)
                .putString("password", user.password)
                .putString("uuid", user.uuid)
                .putLong("rgsTime", user.reg_time)
                .commit();
        CrmApplication.setUuid(user.uuid);
        return user.uuid;
    }
}
