/*
 * Shared plumbing for the singleton DAO subclasses. Each subclass names its entity class, and init
 * binds an ORMLite Dao for that class through the shared DatabaseHelper. The query, save and clean
 * helpers all use that Dao, so init must run first. Every helper logs and swallows SQLException
 * instead of passing it on.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 数据库操作基类
 */
public abstract class BaseDao<T> {

    private static final String TAG = "BaseDao";

    protected Dao<T, Integer> dao;

    /**
     * Binds only once, so later calls with another Context keep the first Dao. If getDao throws,
     * dao stays null and the next init tries again.
     */
    protected void init(Context context) {
        if (dao == null) {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            try {
                dao = helper.getDao(getDaoClass());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract Class<T> getDaoClass();

    /**
     * 根据字段查询第一行
     */
    protected final <ID> T getRowByFieldValue(String fieldName, ID fieldValue) {
        T result = null;
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq(fieldName, fieldValue);
            Log.i(TAG, queryBuilder.prepareStatementString());
            result = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }

    public final void save(final T entity) {
        try {
            // createOrUpdate updates when a row with the entity's id exists and inserts one
            // otherwise. The log reports which of the two happened and how many rows changed.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(entity);
            Log.i(TAG, String.format("add or update:{%s}{status:%s,%s}", entity,
                    ((status.isCreated() ? "create" : (status.isUpdated() ? "update" : "unknown"))),
                    status.getNumLinesChanged()
            ));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final void clean() {
        // A delete builder with no where clause removes every row of the entity's table.
        DeleteBuilder<T, Integer> delete = dao.deleteBuilder();
        try {
            Log.i(TAG, delete.prepareStatementString());
            int count = delete.delete();
            Log.i(TAG, String.format("clean[%s]:%s", getDaoClass().getSimpleName(), count));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
