/*
 * Loads and saves the signed-in account's notification setting for a config screen. The
 * constructor fixes the account and the local config store once. reqConfig shows the stored value
 * and then the server's. setConfig sends the new value, stores the server's reply and pushes it to
 * the view. Both deliver results on the Android main thread and show network errors through a
 * shared helper.
 */
package com.aldetec.gps.view.config;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.UserConfigDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.UserConfig;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ConfigPresenter {

    private Context context;
    private IConfigView iConfigView;
    private Account account;
    private UserConfigDao configDao;

    public ConfigPresenter(Context context, IConfigView iConfigView) {
        this.context = context;
        this.iConfigView = iConfigView;
        this.configDao = UserConfigDao.getInstance(context);
        // The account is read once here, and every request below uses this account's id.
        this.account = AccountUtils.getInstance().getAccount(context);
    }

    /**
     * mergeDelayError lets a network failure reach onError only after the cached value, if any,
     * has been passed on. The null filter drops the cache's result when nothing is stored yet, so
     * onNext may run once or twice.
     */
    public void reqConfig() {
        // cached config first, then the server's copy (which is also stored locally)
        Observable.mergeDelayError(Observable.just(configDao.getConfig(account.getAccount_id())),
                NetServices.getConfig(account.getAccount_id())
                        .map(config -> UserConfig.createConfigFromNetModel(config))
                        .doOnNext(userConfig -> configDao.save(userConfig)))
                .filter(userConfig -> userConfig != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserConfig>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(UserConfig userConfig) {
                        // A stored flag of 1 turns the switch on, and any other value turns it
                        // off.
                        iConfigView.setIsNotify(userConfig.getIsNotify() == 1);
                    }
                });
    }

    public void setConfig(boolean isNotify) {
        // true is sent as 1 and false as 0; the server's reply, not the requested value, is the
        // one saved and shown.
        NetServices.setConfig(account.getAccount_id(), isNotify ? 1 : 0)
                .map(config -> UserConfig.createConfigFromNetModel(config))
                .doOnNext(userConfig -> configDao.save(userConfig))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UserConfig>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                        // put the switch back to the stored setting (1 for a new account)
                        UserConfig stored = configDao.getConfig(account.getAccount_id());
                        iConfigView.setIsNotify(stored == null || stored.getIsNotify() == 1);
                    }

                    @Override
                    public void onNext(UserConfig userConfig) {
                        iConfigView.setIsNotify(userConfig.getIsNotify() == 1);
                        iConfigView.onSaveConfigSuccess();
                    }
                });
    }
}
