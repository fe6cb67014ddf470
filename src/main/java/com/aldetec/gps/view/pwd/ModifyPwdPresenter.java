/*
 * Checks the view's inputs and drives a two-step password reset over the network. reqVCode asks
 * for a verification code and stores the returned serial in a field, and modifyPwd later sends
 * that serial with the user's code and new password. Both requests deliver results on the Android
 * main thread. Every failure path, whether local or from the network, shows a message and then
 * calls the matching failed callback on the view.
 */
package com.aldetec.gps.view.pwd;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.PasswordUtils;
import com.aldetec.gps.R;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.AccountInfo;
import com.aldetec.gps.net.model.VCode;

import rx.android.schedulers.AndroidSchedulers;

public class ModifyPwdPresenter {
    private static final String TAG = "RegPresenter";

    private Context context;

    private IModifyPwdView modifyPwdView;
    /**
     * Written when a code response arrives and read by modifyPwd, so it stays null until a code
     * request has returned at least once.
     */
    private String serial;

    public ModifyPwdPresenter(Context context, IModifyPwdView modifyPwdView) {
        this.context = context;
        this.modifyPwdView = modifyPwdView;
    }

    public void reqVCode() {
        String mobile = modifyPwdView.getMobile();
        if (mobile == null || mobile.isEmpty()) {
            modifyPwdView.showMsg(R.string.need_mobile);
            modifyPwdView.onReqVCodeFailed();
            return;
        }
        NetServices.getVCodePwd(modifyPwdView.getMobile())
                .doOnNext(vCode -> {
                    Log.i(TAG, vCode.toString());
                    serial = vCode.serial;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<VCode>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Only the numeric code picks the message shown; the server text is not
                        // passed on.
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, errorCode);
                        modifyPwdView.onReqVCodeFailed();
                    }

                    @Override
                    public void onNext(VCode vCode) {
                        modifyPwdView.onReqVCodeSuccess();
                    }
                });
    }

    public void modifyPwd() {
        String mobile = modifyPwdView.getMobile();
        // Checks run in a fixed order and stop at the first failure, so one message appears at a
        // time: an empty code plus a malformed password reports only the code.
        if (mobile == null || mobile.isEmpty()) {
            modifyPwdView.showMsg(R.string.need_mobile);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        String vCode = modifyPwdView.getVCode();
        if (vCode == null || vCode.isEmpty()) {
            modifyPwdView.showMsg(R.string.hint_input_vcode);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        String pwd = modifyPwdView.getPwd();
        if (pwd == null || pwd.isEmpty()) {
            modifyPwdView.showMsg(R.string.need_pwd);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        // The format check comes before the confirmation check, so a malformed password is
        // reported even when the confirmation is empty.
        if (!PasswordUtils.isPwd(pwd)) {
            modifyPwdView.showMsg(R.string.error_pwd_format);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        String pwdConfirm = modifyPwdView.getPwdConfirm();
        if (pwdConfirm == null || pwdConfirm.isEmpty()) {
            modifyPwdView.showMsg(R.string.need_pwd_confirm);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            modifyPwdView.showMsg(R.string.confirm_pwd_not_same);
            modifyPwdView.onModifyPwdFailed();
            return;
        }
        // The serial goes out as stored, which is null if no code request has succeeded yet.
        NetServices.modifyPwd(mobile, pwd, serial, vCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AccountInfo>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, errorCode);
                        modifyPwdView.onModifyPwdFailed();
                    }

                    @Override
                    public void onCompleted() {
                        modifyPwdView.onModifyPwdSuccess();
                    }
                });
    }

}
