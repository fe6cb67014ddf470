/*
 * Drives phone registration in two steps: reqVCode asks the server for a verification code and
 * keeps the returned serial, then reg checks the form fields locally and sends mobile, serial,
 * code and password to the server. On success the new account is saved locally and a push alias is
 * set before the view is told. Every failure path shows a message and calls the matching failed
 * callback. The serial is shared state, so reg relies on an earlier successful reqVCode call to
 * supply it.
 */
package com.aldetec.gps.view.reg;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.PasswordUtils;
import com.aldetec.gps.R;
import com.aldetec.gps.db.dao.AccountDao;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.AccountInfo;
import com.aldetec.gps.net.model.VCode;
import com.aldetec.gps.push.PushAliasSetter;

import rx.android.schedulers.AndroidSchedulers;

class RegPresenter {
    private static final String TAG = "RegPresenter";
    private IRegView regView;
    private Context context;
    /**
     * Serial from the latest verification-code response; null until one arrives, and passed
     * unchanged into the registration request.
     */
    private String serial;

    public RegPresenter(Context context, IRegView regView) {
        this.context = context;
        this.regView = regView;
    }

    public void reqVCode() {
        String mobile = regView.getMobile();
        if (mobile == null || mobile.isEmpty()) {
            regView.showMsg(R.string.need_mobile);
            regView.onReqVCodeFailed();
            return;
        }
        NetServices.getVCodeReg(regView.getMobile())
                .doOnNext(vCode -> {
                    Log.i(TAG, vCode.toString());
                    serial = vCode.serial;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<VCode>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                        regView.onReqVCodeFailed();
                    }

                    @Override
                    public void onNext(VCode vCode) {
                        regView.onReqVCodeSuccess();
                    }
                });
    }

    /**
     * Checks run in a fixed order (mobile, code, password, password format, confirmation, match);
     * the first failure shows its message, calls onRegFailed and returns without sending any
     * request.
     */
    public void reg() {
        String mobile = regView.getMobile();
        if (mobile == null || mobile.isEmpty()) {
            regView.showMsg(R.string.need_mobile);
            regView.onRegFailed();
            return;
        }
        String vCode = regView.getVCode();
        if (vCode == null || vCode.isEmpty()) {
            regView.showMsg(R.string.hint_input_vcode);
            regView.onRegFailed();
            return;
        }
        String pwd = regView.getPwd();
        if (pwd == null || pwd.isEmpty()) {
            regView.showMsg(R.string.need_pwd);
            regView.onRegFailed();
            return;
        }
        if (!PasswordUtils.isPwd(pwd)) {
            regView.showMsg(R.string.error_pwd_format);
            regView.onRegFailed();
            return;
        }
        String pwdConfirm = regView.getPwdConfirm();
        if (pwdConfirm == null || pwdConfirm.isEmpty()) {
            regView.showMsg(R.string.need_pwd_confirm);
            regView.onRegFailed();
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            regView.showMsg(R.string.confirm_pwd_not_same);
            regView.onRegFailed();
            return;
        }
        NetServices.reg(mobile, serial, vCode, pwd)
                .doOnNext(accountInfo -> {
                    Log.i(TAG, accountInfo.toString());
                    // Saving the account and setting the push alias happen before the switch to
                    // the main thread, so both are done before onRegSuccess reaches the view.
                    AccountDao.getInstance(context).add(accountInfo.accountId, accountInfo.accountName);
                    PushAliasSetter.getInstance(context).setAlias(accountInfo.accountId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AccountInfo>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                        regView.onRegFailed();
                    }

                    @Override
                    public void onCompleted() {
                        regView.onRegSuccess();
                    }
                });
    }

}
