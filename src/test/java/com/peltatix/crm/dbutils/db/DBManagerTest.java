package com.peltatix.crm.dbutils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.peltatix.crm.ServerRule;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * DBManager through the real DatabaseHelper: the customer cache by import status, the number-location
 * cache and the queue of calls waiting for upload.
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
        assertTrue(db.insertCustomerEntity(customer("u1", "1", "张三", 1)));
        assertTrue(db.insertCustomerEntity(customer("u2", "3", "王五", 2)));
        // the same customer again replaces the stored row
        assertTrue(db.insertCustomerEntity(customer("u1", "2", "李四四", 2)));

        List<CustomerEntity> list = db.getAllCustomers("u1", 2);
        assertEquals(2, list.size());
        assertTrue(list.stream().anyMatch(c -> c.getCu_id().equals("2") && c.getName().equals("李四四")));
        assertEquals(1, db.getAllCustomers("u1", 1).size());

        db.deleteAllCustomer("u1", 2);
        assertEquals(0, db.getAllCustomers("u1", 2).size());
        assertEquals(1, db.getAllCustomers("u1", 1).size());
        assertEquals(1, db.getAllCustomers("u2", 2).size());
    }

    @Test
    public void numberLocationIsCachedOncePerNumber() {
        DBManager db = db();
        assertNull(db.queryInfo("13800138000"));
        assertTrue(db.insertContact("13800138000", "广东 深圳"));
        assertFalse(db.insertContact("13800138000", "未知"));
        assertEquals("广东 深圳", db.queryInfo("13800138000"));
        assertNull(db.queryInfo("13900139000"));
    }

    @Test
    public void queuedCallsAreReadByStatusAndDeletedOneByOne() {
        DBManager db = db();
        SynchronousCallRecordsEntity first = call("13800138000", "1500000000");
        SynchronousCallRecordsEntity second = call("13900139000", "1500000100");
        assertTrue(db.insertCallRecords(first));
        assertTrue(db.insertCallRecords(second));
        assertEquals(2, db.queryCallRecords(2).size());
        assertEquals(0, db.queryCallRecords(1).size());

        assertTrue(db.delCallRecords(first));
        List<SynchronousCallRecordsEntity> left = db.queryCallRecords(2);
        assertEquals(1, left.size());
        assertEquals("13900139000", left.get(0).getMobile());
        assertEquals("1500000100", left.get(0).getTime());
        assertFalse(db.delCallRecords(first));
    }

    private static SynchronousCallRecordsEntity call(String mobile, String time) {
        SynchronousCallRecordsEntity entity = new SynchronousCallRecordsEntity();
        entity.setMobile(mobile);
        entity.setTime(time);
        entity.setStatus(2);
        return entity;
    }
}
