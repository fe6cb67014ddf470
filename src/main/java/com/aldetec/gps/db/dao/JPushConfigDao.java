/*
 * Reads the single push-notification configuration row through one shared instance built on
 * BaseDao, whose inherited dao runs the query. Callers get the instance from getInstance, then
 * call getJPushConfig.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.JPushConfig;

import java.sql.SQLException;

/**
 * 极光推送配置
 */

public class JPushConfigDao extends BaseDao<JPushConfig> {

    private static final String TAG = "IJPushConfigDao";

    private static final JPushConfigDao INSTANCE = new JPushConfigDao();

    /**
     * Runs init with the given context on every call, then hands back the same shared instance.
     */
    public static JPushConfigDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }

    public JPushConfig getJPushConfig() {
        QueryBuilder<JPushConfig, Integer> queryBuilder = dao.queryBuilder();
        JPushConfig config = null;
        try {
            Log.i(TAG, queryBuilder.prepareStatementString());
            config = queryBuilder.queryForFirst();
            // An empty table yields an unsaved default with isSetAlias 0, while a SQLException
            // leaves the result null.
            if (config == null) {
                config = new JPushConfig();
                config.setIsSetAlias(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    protected Class<JPushConfig> getDaoClass() {
        return JPushConfig.class;
    }


}
