/*
 * Single-row table holding one push setup flag, where isSetAlias equal to 1 means the alias has
 * been set.
 */
package com.aldetec.gps.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 极光推送配置，只有一行
 */
@DatabaseTable(tableName = "jpush_config")
public class JPushConfig {

    private static final int SINGLE_ROW_ID = 1;

    /**
     * Every instance starts with id 1, so all instances share one primary key, and saving any of
     * them writes that single row.
     */
    @DatabaseField(id = true)
    private int id = SINGLE_ROW_ID;

    /** 1 已设置别名 */
    @DatabaseField
    private int isSetAlias;

    public JPushConfig() {
    }

    public int getIsSetAlias() {
        return isSetAlias;
    }

    public void setIsSetAlias(int isSetAlias) {
        this.isSetAlias = isSetAlias;
    }

    @Override
    public String toString() {
        return String.format("JPushConfig{id=%s, isSetAlias=%s}", id, isSetAlias);
    }
}
