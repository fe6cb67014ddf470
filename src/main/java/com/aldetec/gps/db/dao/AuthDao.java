/*
 * Keeps each device's authorization records, queried and deleted by the deviceId and authName
 * columns. saveAll replaces the table's content with a given list. It first deletes rows whose id
 * is not among the list's ids, then saves each entry, which inserts or updates by id.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.Auth;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

/**
 * 联系人授权接口
 */

public class AuthDao extends BaseDao<Auth> {

    private static final String TAG = "AuthDao";
    private static final AuthDao INSTANCE = new AuthDao();

    public static AuthDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }


    public List<Auth> getAuths(String deviceId) {
        QueryBuilder<Auth, Integer> builder = dao.queryBuilder();
        List<Auth> auths = null;
        try {
            // Returns the records for this device, or null, not an empty list, if the query
            // throws.
            builder.where().eq("deviceId", deviceId);
            Log.i(TAG, builder.prepareStatementString());
            auths = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return auths;
    }

    public void delAuth(String deviceId, String authName) {
        DeleteBuilder<Auth, Integer> builder = dao.deleteBuilder();
        try {
            // Both columns must match, so only the record with that name on that device is
            // removed.
            builder.where().eq("deviceId", deviceId).and().eq("authName", authName);
            Log.i(TAG, builder.prepareStatementString());
            int count = builder.delete();
            Log.i(TAG, String.format("delete auth count:%s", count));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<Auth> getDaoClass() {
        return Auth.class;
    }


    /**
     * 将数据全部写入数据库
     */
    public void saveAll(List<Auth> auths) {
        delNotInList(auths);



        // Runs synchronously on the caller's thread, one save per entry in list order.
        Observable.from(auths).subscribe((auth) -> {
            save(auth);
        });
    }

    private void delNotInList(List<Auth> auths) {
        DeleteBuilder<Auth, Integer> deleteBuilder = dao.deleteBuilder();
        // Ids are turned into strings for the NOT IN clause. A list entry whose id has no stored
        // row is inserted by the save that follows.
        Iterable<String> authIds = Observable.from(auths).map(auth -> String.valueOf(auth.getId())).toBlocking().toIterable();
        try {
            deleteBuilder.where().notIn("id", authIds);
            Log.i(TAG, deleteBuilder.prepareStatementString());
            int delCount = deleteBuilder.delete();
            Log.i(TAG, String.format("delDevices:%s", delCount));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
