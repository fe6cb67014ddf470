/*
 * ORMLite row holding one user's notification setting, keyed by account id. It is built from the
 * network Config after NetServices has tagged it with that id.
 */
package com.aldetec.gps.db.model;

import com.aldetec.gps.net.model.Config;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户配置，id 为帐号 id
 */
@DatabaseTable(tableName = "user_config")
public class UserConfig {

    @DatabaseField(id = true, columnName = "id")
    private String id;

    /** 1 接收通知，0 不接收 */
    @DatabaseField
    private int isNotify;

    public UserConfig() {
    }

    /**
     * config.accountId 由 NetServices 填入（服务器只返回 isNotify）
     */
    public static UserConfig createConfigFromNetModel(Config config) {
        UserConfig userConfig = new UserConfig();
        // Config.accountId is transient and set by NetServices.getConfig and setConfig; a Config
        // that did not pass through them gives a null id here.
        userConfig.id = config.accountId;
        userConfig.isNotify = config.isNotify;
        return userConfig;
    }

    public int getIsNotify() {
        return isNotify;
    }

    @Override
    public String toString() {
        return String.format("UserConfig{id=%s, isNotify=%s}", id, isNotify);
    }
}
