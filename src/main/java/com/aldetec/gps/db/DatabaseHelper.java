/*
 * Opens the app's single ORMLite-backed SQLite database and creates its seven tables on first
 * open. getHelper gives every caller the same instance, built from the first Context it receives,
 * and the DAO base class reaches the database through it. When Android first creates the database
 * file, onCreate calls createTable for each model class in turn. Each table is created only if it
 * is absent, and a failure is logged so the remaining tables are still attempted.
 */
package com.aldetec.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.db.model.Auth;
import com.aldetec.gps.db.model.DeviceSafeArea;
import com.aldetec.gps.db.model.JPushConfig;
import com.aldetec.gps.db.model.PushMsg;
import com.aldetec.gps.db.model.UserConfig;

import java.sql.SQLException;

/**
 * 数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "mibear_db.db";

    /**
     * Passed to the open helper, which compares it with the version stored in the file to decide
     * whether onCreate or onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared instance, set once by getHelper and reused for the life of the process.
     */
    private static DatabaseHelper helper;

    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }


    /**
     * 获取单例
     */
    public synchronized static DatabaseHelper getHelper(Context context) {


        // The field is read into a local and read again inside the class lock, so two callers
        // racing past the first null check cannot both build a helper.
        DatabaseHelper helper_ = helper;
        if (helper_ == null) {
            synchronized (DatabaseHelper.class) {
                String databaseName = DATABASE_NAME;
                Log.i(TAG, String.format("DB PATH:%s", databaseName));
                helper_ = helper;
                if (helper_ == null) {
                    helper_ = helper = new DatabaseHelper(context, databaseName);
                }
            }
        }

        return helper_;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTable(Account.class);
        createTable(AccountDevice.class);
        createTable(DeviceSafeArea.class);
        createTable(JPushConfig.class);
        createTable(PushMsg.class);
        createTable(UserConfig.class);
        createTable(Auth.class);
    }

    /**
     * Uses the inherited connectionSource field rather than the onCreate argument. Catching per
     * table means a failure on, say, Account still lets AccountDevice and the later tables be
     * created.
     */
    private void createTable(Class clz) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, clz);
            Log.i(TAG, String.format("#####创建表：%s", clz.getSimpleName()));
        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(TAG, String.format("创建表败:%s", clz.getSimpleName()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }


}
