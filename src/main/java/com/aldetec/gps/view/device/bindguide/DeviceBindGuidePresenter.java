/*
 * Checks a scanned device serial with the server for the signed-in account and tells the view when
 * binding may go ahead. The account is read once in the constructor, so checkDeviceSn uses
 * whichever account was stored at that moment.
 */
package com.aldetec.gps.view.device.bindguide;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.DeviceCheck;

import rx.android.schedulers.AndroidSchedulers;

public class DeviceBindGuidePresenter {
    private static final String TAG = "D.B.G.P";

    private IDeviceBindGuideView deviceBindGuideView;

    private Context context;

    private Account account;

    public DeviceBindGuidePresenter(Context context, IDeviceBindGuideView deviceBindGuideView) {
        this.context = context;
        this.deviceBindGuideView = deviceBindGuideView;
        account = AccountUtils.getInstance().getAccount(context);
    }

    public void checkDeviceSn(String deviceSn) {
        // Results are delivered on the Android main thread, so both the error message and the view
        // callback can touch the UI.
        NetServices.checkSN(account.getAccount_id(), deviceSn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceCheck>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(DeviceCheck deviceCheck) {
                        Log.i(TAG, deviceCheck.toString());
                        deviceBindGuideView.onDeviceCanBind();
                    }
                });
    }


}
