/*
 * Gives the app one place for local database reads and writes, all done through DAOs taken from a
 * single ORMLite DatabaseHelper obtained with OpenHelperManager. It covers four tables:
 * phone-to-city lookups, current contacts and customers scoped by a uuid column, and synchronized
 * call records. The contact and customer insert methods first call their matching update method
 * and create a new row only when that update reports false, so inserting acts as an upsert keyed
 * on uuid and cu_id. Each method catches SQLException and prints its stack trace, and any method
 * that returns a value falls back to false, zero or null instead of throwing.
 */
package com.peltatix.crm.dbutils.db;

import android.content.Context;
import android.util.Log;

import com.peltatix.crm.dbutils.beans.ContactCity;
import com.peltatix.crm.entity.CurrentContactEntity;
import com.peltatix.crm.entity.CustomerEntity;
import com.peltatix.crm.entity.SynchronousCallRecordsEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作数据库 数据修改在此处进行
 */
public class DBManager {
    /**
     * Every DAO used below comes from this helper, fetched once when the manager is constructed.
     */
    private DatabaseHelper helper;
    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed on any
     * later call is ignored.
     */
    private static DBManager instance;

    public DBManager(Context context){
        if(helper == null){
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }
    /**
     * Lazily builds the shared manager on first use; the public constructor can still create extra
     * instances that each hold their own helper reference.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * 获取表行数
     * @param table
     * @return
     */
    public double getCount(Class table) {
        double count = 0;
        try {
            count = helper.getDao(table).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 检查是否存在该联系人
     * @param contactCity
     * @return
     */
    public boolean isContain(ContactCity contactCity) {
        boolean isContain = false;
        try {
            List<ContactCity> list = helper.getDao(ContactCity.class).queryForEq("phone",contactCity.getPhone());
            if (list == null || list.size() == 0) {
            } else {
                isContain = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isContain;
    }

    /**
     * 往联系人归属地表插入数据
     * @param mobile
     * @param city
     * @return
     */
    public boolean insertContact(String mobile,String city) {
        boolean success = false;
        try {
            List<ContactCity> list = helper.getDao(ContactCity.class).queryForEq("phone",mobile);

            if (list == null || list.size() == 0) {
                ContactCity phoneEntity = new ContactCity();
                phoneEntity.setPhone(mobile);
                phoneEntity.setCity(city);
                int res = helper.getDao(ContactCity.class).create(phoneEntity);
                if (res == 1) {
                    success = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 查询该号码的归属地
     * @param phone
     * @return
     */
    public String queryInfo(final String phone) {
        String city = null;
        try {
            List<ContactCity> list = helper.getDao(ContactCity.class).queryForEq("phone", phone);
            if (list != null && list.size() > 0) {
                city = list.get(0).getCity();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * 添加联系人
     * @param currentContactEntity
     * @return
     */
    public boolean insertCurrentContactEntity(CurrentContactEntity currentContactEntity) {
        boolean success = true;
        try {
            if (!updateCurrentContactEntity(currentContactEntity)) {
                int res = helper.getDao(CurrentContactEntity.class).create(currentContactEntity);
                if (res == 1) {
                } else {
                    success = false;
                }
            }
        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除所有联系人
     * @return
     */
    public  boolean deleteAllCurrentContact(String uuid){
        boolean success = true;
        try {
            List<CurrentContactEntity> list =helper.getDao(CurrentContactEntity.class).queryBuilder().where().eq("uuid",uuid).query();
            int res = helper.getDao(CurrentContactEntity.class).delete(list);
            if (res==list.size()){

            }else{
                success=false;
            }
        } catch (SQLException e) {
            success=false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 从表里删除该联系人数据
     * @param currentContactEntity
     * @return true数据删除成功 false数据删除失败
     */
    public boolean deleteCurrentContactEntity(String uuid,CurrentContactEntity currentContactEntity) {
        boolean success = true;
        try {
            DeleteBuilder<CurrentContactEntity,?> deleteBuilder = helper.getDao(CurrentContactEntity.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("uuid",uuid).and().eq("cu_id",currentContactEntity.getCu_id());
            int res = deleteBuilder.delete();
            if (res == 1) {
            } else {
                success = false;
            }
        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 从表里删除该联系人数据
     *
     * @param cu_id
     * @return true数据删除成功 false数据删除失败
     */
    public boolean deleteCurrentContactEntity(String uuid,String cu_id) {
        boolean success = true;
        try {
            DeleteBuilder<CurrentContactEntity,?> deleteBuilder = helper.getDao(CurrentContactEntity.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("uuid",uuid).and().eq("cu_id",cu_id);
            int res = deleteBuilder.delete();
            if (res == 1) {
            } else {
                success = false;
            }
        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 更新联系人数据
     * @param currentContactEntity
     * @return
     */
    public boolean updateCurrentContactEntity(CurrentContactEntity currentContactEntity) {
        boolean success = false;
        try {
            QueryBuilder<CurrentContactEntity, ?> queryBuilder = helper.getDao(CurrentContactEntity.class).queryBuilder();
            Where<CurrentContactEntity, ?> where = queryBuilder.where();
            where.eq("uuid", currentContactEntity.getUuid()).and().eq("cu_id", currentContactEntity.getCu_id());
            List<CurrentContactEntity> list = queryBuilder.query();
            if (list != null && list.size() >= 1) {
                list.get(0).setCity(currentContactEntity.getCity());
                list.get(0).setContent(currentContactEntity.getContent());
                list.get(0).setFollow_time(currentContactEntity.getFollow_time());
                list.get(0).setKey_word(currentContactEntity.getKey_word());
                list.get(0).setLast_time(currentContactEntity.getLast_time());
                list.get(0).setMobile(currentContactEntity.getMobile());
                list.get(0).setName(currentContactEntity.getName());
                list.get(0).setProvince(currentContactEntity.getProvince());
                list.get(0).setType(currentContactEntity.getType());
                list.get(0).setTag(currentContactEntity.getTag());
                list.get(0).setRemarks(currentContactEntity.getRemarks());
                int res = helper.getDao(CurrentContactEntity.class).update(list.get(0));
                if (res == 1) {
                    success = true;
                } else {

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }
    /**
     * 查询所有联系人
     * @return
     */
    public List<CurrentContactEntity> queryCurrentContactEntityAll(String uuid) {
        List<CurrentContactEntity> currentContactEntityList = null;
        try {
            currentContactEntityList = helper.getDao(CurrentContactEntity.class).queryForEq("uuid", uuid);
            return currentContactEntityList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return currentContactEntityList;
    }


    //删除全部客户
    public void deleteAllCustomer(String uuid, int importStatus) {

        try {
            DeleteBuilder<CustomerEntity, ?> deleteBuilder = helper.getDao(CustomerEntity.class).deleteBuilder();
            deleteBuilder.where().eq("uuid", uuid).and().eq("import_status", importStatus);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加客户信息进数据库
     *
     * @param customerEntity
     * @return
     */
    public boolean insertCustomerEntity(CustomerEntity customerEntity) {
        boolean success = true;
        try {
            if (!updateCustomerEntity(customerEntity)) {
                int res = helper.getDao(CustomerEntity.class).create(customerEntity);
                if (res == 1) {
                } else {
                    success = false;
                }
            }
        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 更新客户信息
     *
     * @param customerEntity
     * @return
     */
    public boolean updateCustomerEntity(CustomerEntity customerEntity) {
        boolean success = false;
        try {
            QueryBuilder<CustomerEntity, ?> queryBuilder = helper.getDao(CustomerEntity.class).queryBuilder();
            queryBuilder.where().eq("uuid", customerEntity.getUuid()).and().eq("cu_id", customerEntity.getCu_id()).and().eq("import_status", customerEntity.getImport_status());
            List<CustomerEntity> list = queryBuilder.query();//查询记录
            if (list != null && list.size() >= 1) {
                int res = helper.getDao(CustomerEntity.class).delete(list.get(0));//删除记录
                if (res == 1) {
                    res = helper.getDao(CustomerEntity.class).create(customerEntity);//添加记录
                    if (res == 1) {
                        success = true;
                    } else {

                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 从本地数据库中获取客户数据
     *
     * @param uuid
     * @param importStatus
     * @return
     */
    public List<CustomerEntity> getAllCustomers(String uuid, int importStatus) {
        List<CustomerEntity> customerEntitiesList = null;
        try {
            QueryBuilder<CustomerEntity, ?> queryBuilder = helper.getDao(CustomerEntity.class).queryBuilder();
            queryBuilder.where().eq("uuid", uuid).and().eq("import_status", importStatus);
            customerEntitiesList = queryBuilder.query();//查询记录
            Log.d("-----", "查找的客户数 " + customerEntitiesList.size());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d("-----", "没有查找任何客户");
        }
        return customerEntitiesList;
    }


    /**
     * 添加通话记录进数据库
     *
     * @param callRecordsEntity
     * @return
     */
    public boolean insertCallRecords(SynchronousCallRecordsEntity callRecordsEntity) {
        boolean success = true;
        try {
            int res = helper.getDao(SynchronousCallRecordsEntity.class).create(callRecordsEntity);
            if (res == 1) {
            } else {
                success = false;
            }

        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除通话记录
     *
     * @param callRecordsEntity
     * @return true数据删除成功 false数据删除失败
     */
    public boolean delCallRecords(SynchronousCallRecordsEntity callRecordsEntity) {
        boolean success = true;
        try {
            DeleteBuilder<SynchronousCallRecordsEntity, ?> deleteBuilder = helper.getDao(SynchronousCallRecordsEntity.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.eq("mobile", callRecordsEntity.getMobile()).and().eq("time", callRecordsEntity.getTime()).and().eq("status", callRecordsEntity.getStatus());
            int res = deleteBuilder.delete();
            if (res == 1) {
            } else {
                success = false;
            }

        } catch (SQLException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 查询记录
     *
     * @param status
     * @return
     */
    public List<SynchronousCallRecordsEntity> queryCallRecords(int status) {
        List<SynchronousCallRecordsEntity> list = null;
        try {
            QueryBuilder<SynchronousCallRecordsEntity, ?> queryBuilder = helper.getDao(SynchronousCallRecordsEntity.class).queryBuilder();
            queryBuilder.where().eq("status", status);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
