/*
 * Drives the main screen. It shows the cached account's name. Logout clears the push alias, the
 * in-memory account and each listed DAO store, then tells the view.
 */
package com.aldetec.gps.view.main;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.dao.AuthDao;
import com.aldetec.gps.db.dao.DeviceSafeAreaDao;
import com.aldetec.gps.db.dao.JPushConfigDao;
import com.aldetec.gps.db.dao.PushMsgDao;
import com.aldetec.gps.db.dao.UserConfigDao;
import com.aldetec.gps.push.PushAliasSetter;

final class MainPresenter {

    private Context context;

    private IMainView mainView;

    public MainPresenter(Context context,IMainView mainView){
        this.context = context;
        this.mainView = mainView;
    }


    void setAccountName(){
        mainView.setAccountName(AccountUtils.getInstance().getAccount(context).getAccount_name());
    }


    void logout(){
        //取消android push
        PushAliasSetter.getInstance(context).clearAlias();

        //清除账号信息
        AccountUtils.getInstance().clean();

        // Stores are cleared one after another; an exception from any one skips the remaining
        // clears and the onLogout call.
        AccountDao.getInstance(context).clean();
        AccountDeviceDao.getInstance(context).clean();
        DeviceSafeAreaDao.getInstance(context).clean();
        JPushConfigDao.getInstance(context).clean();
        PushMsgDao.getInstance(context).clean();
        UserConfigDao.getInstance(context).clean();
        AuthDao.getInstance(context).clean();

        // The view is told only after every clear above has returned, so it leaves with no account
        // data still stored.
        mainView.onLogout();
    }
}
