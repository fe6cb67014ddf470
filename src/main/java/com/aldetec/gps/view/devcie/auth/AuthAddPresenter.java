/*
 * Validates the phone number entered on the auth form and, when one is present, sends a
 * device-authorization request for the stored account, delivering the result to the view on the
 * Android main thread. The account is read once at construction, so this instance keeps using that
 * same Account object.
 */
package com.aldetec.gps.view.devcie.auth;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.R;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;

import rx.android.schedulers.AndroidSchedulers;

public class AuthAddPresenter {
    private Context context;
    private Account account;
    private IAuthAddView authAddView;

    public AuthAddPresenter(Context context, IAuthAddView authAddView) {
        this.context = context;
        this.authAddView = authAddView;
        this.account = AccountUtils.getInstance().getAccount(context);
    }

    public void addAuth(String deviceId) {
        String phoneNumber = authAddView.getPhoneNumber();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            authAddView.showMsg(R.string.need_mobile);
        } else {
            // observeOn the main thread is required because both callbacks touch the UI: the error
            // helper is given the context, and onAuthSuccess shows a toast and finishes the
            // activity.
            NetServices.deviceAuth(account.getAccount_id(), deviceId, phoneNumber)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<Void>() {
                        @Override
                        public void onError(int code, String msg) {
                            NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            authAddView.onAuthSuccess();
                        }
                    });
        }

    }
}
