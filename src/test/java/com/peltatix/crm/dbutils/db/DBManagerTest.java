/*
 * Exercises the DBManager singleton on the application context Robolectric provides, with
 * ServerRule applied as a rule. The first test stores customers under two users and two import
 * statuses. It checks that inserting the same user, cu_id and status again replaces the row, and
 * that deleting one user and status pair leaves the others alone. The second checks that clearing
 * a user's current contacts returns true, also when no rows are left.
 */
package com.peltatix.crm.dbutils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.peltatix.crm.ServerRule;
import com.peltatix.crm.entity.CurrentContactEntity;
import com.peltatix.crm.entity.CustomerEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * DBManager through the real DatabaseHelper: the customer cache by user and import status (the number-location
 * cache and the call queue are tested through the calls tab).
 */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    @Rule
    public ServerRule app = new ServerRule();

    private DBManager db() {
        return DBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static CustomerEntity customer(String uuid, String cuId, String name, int importStatus) {
        CustomerEntity entity = new CustomerEntity();
        entity.setUuid(uuid);
        entity.setCu_id(cuId);
        entity.setName(name);
        entity.setImport_status(importStatus);
        return entity;
    }

    @Test
    public void customersAreKeptPerUserAndImportStatus() {
        DBManager db = db();
        assertTrue(db.insertCustomerEntity(customer("u1", "1", "张三", 2)));
        assertTrue(db.insertCustomerEntity(customer("u1", "2", "李四", 2)));
        // The same user and cu_id as the first insert, but with import status 1, so it is stored
        // as a separate row.
        assertTrue(db.insertCustomerEntity(customer("u1", "1", "张三", 1)));
        assertTrue(db.insertCustomerEntity(customer("u2", "3", "王五", 2)));
        // the same customer again replaces the stored row
        assertTrue(db.insertCustomerEntity(customer("u1", "2", "李四四", 2)));

        List<CustomerEntity> list = db.getAllCustomers("u1", 2);
        // Two rows, not three: 李四四 replaced 李四 for u1, cu_id 2, status 2.
        assertEquals(2, list.size());
        assertTrue(list.stream().anyMatch(c -> c.getCu_id().equals("2") && c.getName().equals("李四四")));
        assertEquals(1, db.getAllCustomers("u1", 1).size());

        db.deleteAllCustomer("u1", 2);
        assertEquals(0, db.getAllCustomers("u1", 2).size());
        // The status 1 row of u1 and the row of u2 survive deleting u1 with status 2.
        assertEquals(1, db.getAllCustomers("u1", 1).size());
        assertEquals(1, db.getAllCustomers("u2", 2).size());
    }

    @Test
    public void deletingAllContactsOfAUserReportsSuccess() {
        DBManager db = db();
        for (String cuId : new String[]{"1", "2"}) {
            CurrentContactEntity entity = new CurrentContactEntity();
            entity.setUuid("u1");
            entity.setCu_id(cuId);
            assertTrue(db.insertCurrentContactEntity(entity));
        }
        assertTrue(db.deleteAllCurrentContact("u1"));
        assertEquals(0, db.queryCurrentContactEntityAll("u1").size());
        // A second delete, with nothing left to remove, still returns true.
        assertTrue(db.deleteAllCurrentContact("u1"));
    }
}
