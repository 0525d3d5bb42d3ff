package com.peltatix.crm.utils;

import android.app.Application;

/**
 * The application (named in the manifest). Holds the logged-in user's uuid for every screen, and
 * the two flags that tell the customer tab and the important-customer screen to show their list
 * from the local database once, before the server answers.
 */
public class CrmApplication extends Application {

    private static String uuid;

    /**
     * True until the customer tab has shown the list cached in the database, or the server has given it, in this run.
     */
    public static boolean customerListLoadedFromDataBase = true;

    /**
     * True until the important-customer screen has shown the list cached in the database, or the server has given it, in this run.
     */
    public static boolean importantCustomerListLoadedFromDataBase = true;

    public static String getUuid() {
        return uuid;
    }

    public static void setUuid(String uuid) {
        CrmApplication.uuid = uuid;
    }
}
