package com.peltatix.crm.dbutils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.peltatix.crm.dbutils.beans.ContactCity;
import com.peltatix.crm.entity.CurrentContactEntity;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;

import java.sql.SQLException;

/**
 * 数据库帮助类: 一个数据库文件, 四张表 (号码归属地, 联系记录, 客户, 待上传的拨号记录)。
 * OpenHelperManager 通过 (Context) 构造方法创建它。
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "crm.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {ContactCity.class, CurrentContactEntity.class,
            CustomerEntity.class, SynchronousCallRecordsEntity.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }
}
