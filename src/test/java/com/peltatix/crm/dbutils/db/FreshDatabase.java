package com.peltatix.crm.dbutils.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Test rule: each test gets a new, empty database. DBManager keeps its first instance (and the
 * helper's open database) in a static field for the life of the JVM, so without this rule rows
 * written by one Robolectric test are still there in the next one.
 */
public class FreshDatabase extends ExternalResource {

    @Override
    protected void before() throws Throwable {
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
    }
}
