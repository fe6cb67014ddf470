/*
 * Loads the account's devices from the local database and from the network, merges both sources
 * into one stream, and shows them on the view split into own and shared lists. reqDeviceList
 * builds and subscribes the stream, reqDeviceFromAll re-triggers both sources through subjects,
 * and onDestroy ends the stream. Each network result is saved to the database before it is shown.
 * An error from either source waits until the other source ends, then goes to the error message
 * helper.
 */
package com.aldetec.gps.view.main.devicelist;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.DeviceInfo;
import com.aldetec.gps.net.model.DeviceListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.GroupedObservable;
import rx.subjects.PublishSubject;

class DeviceListPresenter {
    private static final String TAG = "DeviceListPresenter";

    private IDeviceListView deviceListView;
    private Context context;
    private Account account;
    private AccountDeviceDao deviceDao;

    /**
     * These are hot subjects, so a signal sent before reqDeviceList subscribes is lost.
     */
    private PublishSubject<Void> dbRepeat = PublishSubject.create();
    private PublishSubject<Void> netRepeat = PublishSubject.create();
    private PublishSubject<Void> stopStream = PublishSubject.create();

    public DeviceListPresenter(Context context, IDeviceListView deviceListView) {
        this.context = context;
        this.deviceListView = deviceListView;
        account = AccountUtils.getInstance().getAccount(context);
        deviceDao = AccountDeviceDao.getInstance(context);
    }

    /**
     * Has an effect only after reqDeviceList. The first signal that passes each throttle is
     * skipped, so the first call reloads nothing.
     */
    public void reqDeviceFromAll() {
        dbRepeat.onNext(null);
        netRepeat.onNext(null);
    }

    public void reqDeviceList() {
        // repeatWhen ignores completion notices here. Each dbRepeat signal that passes re-runs
        // defer, so the DAO is queried again.
        Observable dbStream = Observable.defer(() -> loadDbDevices()).repeatWhen(observable -> dbRepeatWhen((Observable) observable));
        // Every emitted DeviceListInfo is collected into one list before conversion, so each
        // request yields a single device list.
        Observable<List<AccountDevice>> netStream = NetServices.deviceList(account.getAccount_id())
                .collect(() -> new ArrayList<DeviceInfo>(), (deviceInfos, deviceListInfo) -> addDevices(deviceInfos, deviceListInfo))
                .flatMap(deviceInfos -> Observable.from(deviceInfos))
                .map(deviceInfo -> AccountDevice.createFromNetModel(deviceInfo))
                .toList()
                .repeatWhen(observable -> netRepeatWhen(observable))
                .doOnNext(devices -> saveDevices(devices));
        // showDevicesByType runs on the emitting thread, before observeOn; showGroup moves the
        // view calls to the main thread itself.
        Observable.mergeDelayError(dbStream, netStream)
                .takeUntil(stopStream)
                .doOnNext(devices -> showDevicesByType((List<AccountDevice>) devices))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AccountDevice>>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(DeviceListPresenter.this.context, code);
                    }
                });
    }

    //设备列表，从数据库取出
    Observable loadDbDevices() {
        return Observable.just(deviceDao.getAccountDevices());
    }

    Observable dbRepeatWhen(Observable observable) {
        // Example: with calls at 0 s, 1 s and 3 s, the 0 s call passes the throttle but is
        // skipped, the 1 s call falls in the 2 s window, and only the 3 s call reloads.
        return dbRepeat.throttleFirst(2, TimeUnit.SECONDS).skip(1);
    }

    //设备列表，从数据库取出END

    //设备列表，从网络中取
    static void addDevices(ArrayList<DeviceInfo> deviceInfos, DeviceListInfo deviceListInfo) {
        // Own devices are placed ahead of shared ones.
        deviceInfos.addAll(deviceListInfo.self);
        deviceInfos.addAll(deviceListInfo.share);
    }

    Observable netRepeatWhen(Observable observable) {
        return netRepeat.throttleFirst(50, TimeUnit.SECONDS).skip(1);
    }

    void saveDevices(List devices) {
        deviceDao.saveAll(devices);
    }
    //设备列表，从网络中取END

    /**
     * 1.根据用户身份，将数据从数据库中取出来
     * 2.取完之后，再从网络上取，一般连续两次进入该方法，第二次的数据会更新
     */
    void showDevicesByType(List devices) {
        // The placeholders are prepended so their groups exist even when devices is empty.
        Observable.just(AccountDevice.EMPTY_SELF, AccountDevice.EMPTY_SHARE)
                .concatWith(Observable.from(devices))
                .groupBy((device) -> ((AccountDevice) device).getDeviceType())
                .subscribe(group -> showGroup((GroupedObservable) group)
                        , throwable -> ((Throwable) throwable).printStackTrace());
    }

    void showGroup(GroupedObservable group) {
        int key = (int) group.getKey();
        // skip(1) drops the first element of each group, which is its placeholder.
        group.skip(1).toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((devices) -> showDevices(key, (List) devices));
    }

    void showDevices(int key, List devices) {
        // Any key other than 1 goes to the shared list.
        if (key == 1) {
            deviceListView.onShowSelfDevices(devices);
        } else {
            deviceListView.onShowShareDevices(devices);
        }
    }

    public void onDestroy() {
        stopStream.onNext(null);
    }
}
