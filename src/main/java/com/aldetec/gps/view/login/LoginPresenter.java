/*
 * Checks that the login view's mobile number and password are present, then calls the login
 * service. When an account comes back, it stores the account id and name and sets the push alias.
 * The result is then delivered on the main thread. Each shown failure branch, including empty
 * input, ends with onLoginError.
 */
package com.aldetec.gps.view.login;

import android.content.Context;

import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.R;
import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.AccountInfo;
import com.aldetec.gps.push.PushAliasSetter;

import rx.android.schedulers.AndroidSchedulers;

class LoginPresenter {

    private Context context;
    private ILoginView loginView;
    private AccountDao accountDao;

    LoginPresenter(Context context,ILoginView loginView){
        this.context = context;
        this.loginView = loginView;
        accountDao = AccountDao.getInstance(context);
    }

    void login(){
        String mobile = loginView.getMobile();
        if(mobile != null && ! mobile.isEmpty()){
            String pwd = loginView.getPwd();
            if(pwd != null && ! pwd.isEmpty()){
                // The account store and alias setting sit in doOnNext before observeOn, so they
                // run on the emitting thread, not the main thread.
                NetServices.login(mobile,pwd).doOnNext(accountInfo -> {
                    accountDao.add(accountInfo.accountId,accountInfo.accountName);
                    PushAliasSetter.getInstance(context).setAlias(accountInfo.accountId);
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<AccountInfo>() {
                            @Override
                            public void onError(int code, String msg) {
                                NetErrorMsgHelper.getInstance().showErrorMsg(context,code);
                                loginView.onLoginError();
                            }

                            @Override
                            public void onCompleted() {
                                // Success fires on completion rather than per item, so the view
                                // hears only after the stream ends without error.
                                loginView.onLoginSuccess();
                            }
                        });
            }else{
                loginView.showMsg(R.string.need_pwd);
                loginView.onLoginError();
            }
        }else{
            loginView.showMsg(R.string.need_mobile);
            loginView.onLoginError();
        }
    }
}
