/*
 * Stores and reads account rows through the shared BaseDao helpers. One instance is built eagerly,
 * and its DAO is bound on the first getInstance call. Both add and updateName go through save,
 * which inserts or updates depending on the row's id.
 */
package com.aldetec.gps.db.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.aldetec.gps.db.model.Account;

import java.sql.SQLException;

/**
 * 帐号数据库操作
 */
public class AccountDao extends BaseDao<Account> {

    private static final String TAG = "AccountDao";

    private static final AccountDao instance = new AccountDao();

    public static synchronized AccountDao getInstance(Context context) {
        instance.init(context);
        return instance;
    }

    private AccountDao() {
    }


    public void add(String accountId, String accountName) {
        save(new Account(accountId, accountName));
    }

    /**
     * 获取帐号
     */
    public Account getFirstAccount() {
        // No filter or ordering is applied, so this returns whichever row the database yields
        // first, or null when the table is empty or the query fails.
        QueryBuilder<Account, Integer> queryBuilder = dao.queryBuilder();
        Account account = null;
        try {
            Log.i(TAG, queryBuilder.prepareStatementString());
            account = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Looks up the row by account_id and returns false without writing when none matches.
     * Otherwise it overwrites the name, saves the row and returns true.
     */
    public boolean updateName(String accountId, String accountName) {
        Account account = getRowByFieldValue("account_id", accountId);
        boolean isFinished = false;
        if (account != null) {
            account.setAccount_name(accountName);
            save(account);
            isFinished = true;
        }
        return isFinished;
    }

    @Override
    protected Class<Account> getDaoClass() {
        return Account.class;
    }
}
