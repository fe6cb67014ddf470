/*
 * ORMLite entity for a logged-in account with account_id as primary key. The id is set only
 * through the constructor, while the name can be changed later.
 */
package com.aldetec.gps.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录的帐号
 */
@DatabaseTable(tableName = "account")
public class Account {

    @DatabaseField(id = true, columnName = "account_id")
    private String account_id;

    @DatabaseField(columnName = "account_name")
    private String account_name;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Account() {
    }

    public Account(String account_id, String accountName) {
        this.account_id = account_id;
        this.account_name = accountName;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    @Override
    public String toString() {
        return String.format("Account{account_id=%s, account_name=%s}", account_id, account_name);
    }
}
