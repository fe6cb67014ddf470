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


    public void add(String account_id, String account) {
        Account account_entity = new Account(account_id, account);
        this.save(account_entity);
    }

    /**
     * 获取帐号
     */
    public Account getFirstAccount() {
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

    public boolean updateName(String id, String account_name) {
        Account account = getRowByFieldValue("account_id", id);
        boolean isFinished = false;
        if (account != null) {
            account.setAccount_name(account_name);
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
