/*
 * Loads the current account's devices and tells the view to list them, or to show a location when
 * there are none. The view passed in receives every result. reqDevicesFromDB reads only the local
 * store. reqDevices also fetches the device list from the network and caches it.
 */
package com.aldetec.gps.view.main.alldeviceslocation;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AllDevicesLocationPresenter {
    private static final String TAG = "AllDevicesLocationPresenter";
    private Account account;
    private AccountDeviceDao accountDeviceDao;
    private Context context;
    private IAllDevicesLocationView allDevicesLocationView;

    public AllDevicesLocationPresenter(Context context, IAllDevicesLocationView locationView) {
        this.context = context;
        this.allDevicesLocationView = locationView;
        // The account is read once, here; reqDevices later sends its id to the network call, so
        // account must be non-null by then.
        account = AccountUtils.getInstance().getAccount(context);
        accountDeviceDao = AccountDeviceDao.getInstance(context);
    }

    public void reqDevicesFromDB() {
        // The store query runs right away on the calling thread when just() is built; only
        // delivery to the view moves to the main thread.
        Observable.just(accountDeviceDao.getAccountDevices())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        accountDevices -> {
                            if (accountDevices.isEmpty())
                                allDevicesLocationView.showLocation();
                            else
                                allDevicesLocationView.showDevices(accountDevices);
                        },
                        Throwable::printStackTrace);
    }

    public void reqDevices() {
        // mergeDelayError emits the cached list and the network list separately, so the view can
        // get showDevices twice. A network error is held back until the cached list has been
        // emitted.
        Observable.mergeDelayError(Observable.just(accountDeviceDao.getAccountDevices()),
                NetServices.deviceList(account.getAccount_id())
                        .collect(
                                () -> new ArrayList<DeviceInfo>(),
                                (deviceInfos, deviceListInfo) -> {
                                    // Each network response adds its self and share devices into
                                    // one accumulated list, which is emitted once the fetch
                                    // completes.
                                    deviceInfos.addAll(deviceListInfo.self);
                                    deviceInfos.addAll(deviceListInfo.share);
                                })
                        .flatMap(list -> Observable.from(list))
                        .map(deviceInfo -> {
                            return AccountDevice.createFromNetModel(deviceInfo);
                        })
                        .toList()
                        .doOnNext(accountDeviceList -> {
                            // The converted list is saved before it is emitted, so a later
                            // reqDevicesFromDB sees it.
                            accountDeviceDao.saveAll(accountDeviceList);
                        }))
                .filter(list -> list.size() > 0)
                .defaultIfEmpty(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AccountDevice>>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(List<AccountDevice> list) {
                        // A null list can only come from defaultIfEmpty above.
                        if (list != null) {
                            allDevicesLocationView.showDevices(list);
                        }else {
                            allDevicesLocationView.showLocation();
                        }
                    }
                });
    }

}
