/*
 * Keeps the logged-in account as a process-wide singleton cache. getAccount loads it from the
 * account table on first use, and clean drops it so the next call reads the database again.
 */
package com.aldetec.gps;

import android.content.Context;

import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.db.model.Account;

/**
 * 当前登录帐号(缓存数据库中的帐号)
 */
public class AccountUtils {

    private static final AccountUtils INSTANCE = new AccountUtils();

    private Account account;

    public static AccountUtils getInstance() {
        return INSTANCE;
    }

    private AccountUtils() {
    }

    /**
     * 获取帐号, 没有登录时为null
     */
    public synchronized Account getAccount(Context context) {
        // A null result (no stored account) is not cached, so each call repeats the query until an
        // account exists.
        if (account == null) {
            account = AccountDao.getInstance(context).getFirstAccount();
        }
        return account;
    }

    public synchronized void clean() {
        account = null;
    }
}
