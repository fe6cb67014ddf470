/*
 * ORMLite row for one phone number a device is shared with, keyed by the authorization id from the
 * network item. createFromNetModel combines an AuthItem with the account and device ids supplied
 * by the caller, since the item itself holds only an id and a name.
 */
package com.aldetec.gps.db.model;

import com.aldetec.gps.net.model.AuthsInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备授权给的手机号
 */
@DatabaseTable(tableName = "auth")
public class Auth {

    /** 服务器的授权 id */
    @DatabaseField(id = true, columnName = "id")
    private String id;
    @DatabaseField
    private String accountId;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField(columnName = "authName")
    private String authName;

    public Auth() {
    }

    public static Auth createFromNetModel(String accountId, String deviceId, AuthsInfo.AuthItem item) {
        Auth auth = new Auth();
        auth.id = item.id;
        auth.accountId = accountId;
        auth.deviceId = deviceId;
        auth.authName = item.authName;
        return auth;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthName() {
        return authName;
    }

    @Override
    public String toString() {
        // The account id is not included in this log text.
        return String.format("Auth{id=%s, deviceId=%s, authName=%s}", id, deviceId, authName);
    }
}
