/*
 * Network account record with an id and an account name, printable for logging.
 */
package com.aldetec.gps.net.model;

public class AccountInfo {
    public String accountId;
    /** 帐号名，即手机号 */
    public String accountName;

    @Override
    public String toString() {
        return String.format("AccountInfo{accountId=%s, accountName=%s}", accountId, accountName);
    }
}
