/*
 * Loads stored push messages through one shared instance built on BaseDao. getInstance passes a
 * context to init before getAllMsg queries the inherited dao.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.PushMsg;

import java.sql.SQLException;
import java.util.List;

/**
 * 推送消息
 */

public class PushMsgDao extends BaseDao<PushMsg> {

    private static final String TAG = "PushMsgDao";
    private static final PushMsgDao INSTANCE = new PushMsgDao();

    private Context context;

    public static PushMsgDao getInstance(Context context) {
        INSTANCE.init(context);
        return INSTANCE;
    }

    public List<PushMsg> getAllMsg() {
        QueryBuilder<PushMsg, Integer> builder = dao.queryBuilder();
        List<PushMsg> pushMsgs = null;
        try {
            // Passing false sorts descending, so the message with the latest time comes first.
            builder.orderBy("time", false);
            Log.i(TAG, builder.prepareStatementString());
            pushMsgs = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This is null, not an empty list, when the query throws; an empty table gives an empty
        // list.
        return pushMsgs;
    }

    @Override
    protected Class<PushMsg> getDaoClass() {
        return PushMsg.class;
    }


}
