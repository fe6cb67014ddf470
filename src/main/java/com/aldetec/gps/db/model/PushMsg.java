/*
 * Push message row with a database-generated integer id and a time column; the class exposes no
 * accessors.
 */
package com.aldetec.gps.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息
 */
@DatabaseTable(tableName = "push_msg")
public class PushMsg {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "time")
    private long time;

    public PushMsg() {
    }
}
