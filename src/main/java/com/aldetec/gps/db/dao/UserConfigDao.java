/*
 * Looks up one user's push-message settings by id through a shared instance built on BaseDao.
 * getInstance passes the context to init before getConfig uses the inherited dao.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.UserConfig;

import java.sql.SQLException;

/**
 * 用户推送消息配置
 */

public class UserConfigDao extends BaseDao<UserConfig> {

    private static final String TAG = "UserConfigDao";
    private static final UserConfigDao INSTANCE = new UserConfigDao();
    private Context context;

    public static UserConfigDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }

    public UserConfig getConfig(String id) {
        QueryBuilder<UserConfig, Integer> queryBuilder = dao.queryBuilder();
        UserConfig config = null;
        try {
            // Matches the id column against the given string, and only the first matching row is
            // returned.
            queryBuilder.where().eq("id", id);
            Log.i(TAG, queryBuilder.prepareStatementString());
            config = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is null both when no row matches and when the query throws, so callers cannot tell
        // the two apart.
        return config;
    }

    @Override
    protected Class<UserConfig> getDaoClass() {
        return UserConfig.class;
    }


}
