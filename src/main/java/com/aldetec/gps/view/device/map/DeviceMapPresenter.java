/*
 * Loads one device's record for a map screen from the local DAO and from the network, and merges
 * both into one stream delivered to the view on the Android main thread. It also changes a
 * device's report frequency. The two repeat subjects drive on-demand refreshes of the streams
 * built in reqDevice, and stopStream ends them. Triggers sent before reqDevice subscribes are
 * lost, so reqDevice must run before reqDeviceFromAll has any effect.
 */
package com.aldetec.gps.view.device.map;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.Freq;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class DeviceMapPresenter {
    private static final String TAG = "DeviceMapPresenter";
    private Context context;
    private IDeviceMapView deviceMapView;
    private Account account;
    private AccountDeviceDao devicesDao;

    /**
     * Refresh triggers read by repeatWhen in reqDevice; as PublishSubjects they keep no value, so
     * only triggers sent while a subscription exists count.
     */
    private PublishSubject<Void> repeatDBStream = PublishSubject.create();
    private PublishSubject<Void> repeatNetStream = PublishSubject.create();
    /**
     * One emission ends, through takeUntil, every reqDevice subscription active at that moment.
     */
    private PublishSubject<Void> stopStream = PublishSubject.create();


    public DeviceMapPresenter(Context context, IDeviceMapView deviceMapView) {
        this.context = context;
        this.deviceMapView = deviceMapView;
        account = AccountUtils.getInstance().getAccount(context);
        devicesDao = AccountDeviceDao.getInstance(context);
    }

    /**
     * The DAO write sits in doOnNext before observeOn, so the stored frequency is updated before
     * the view is told of success.
     */
    public void setFreq(final String deviceId, int freqModel) {
        //修改终端频率
        NetServices.freqSet(account.getAccount_id(), deviceId, freqModel)
                .doOnNext(freq -> devicesDao.updateFreq(freq.deviceId, freq.freqModel))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Freq>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(Freq freq) {
                        deviceMapView.onSetFreqSuccess(freq.freqModel);
                    }
                });

    }

    public void reqDeviceFromAll() {
        repeatDBStream.onNext(null);//立即从数据库获取
        repeatNetStream.onNext(null);//立即从网络获取
    }

    public void reqDevice(final String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return;
        // defer makes each repeat read the DAO again; throttleFirst lets at most one trigger per
        // second through, and skip(1) drops the first trigger that passes.
        Observable<AccountDevice> dbObservable = Observable
                .defer(() -> Observable.just(devicesDao.getAccountDevice(deviceId)))
                .repeatWhen(trigger -> repeatDBStream.throttleFirst(1, TimeUnit.SECONDS).skip(1));

        //网络数据，手动触发时重新获取，50秒内最多一次，并保存到数据库
        Observable<AccountDevice> netObservable = NetServices.deviceInfo(account.getAccount_id(), deviceId)
                .repeatWhen(trigger -> repeatNetStream.throttleFirst(50, TimeUnit.SECONDS).skip(1))
                .map(deviceInfo -> AccountDevice.createFromNetModel(deviceInfo))
                .doOnNext(device -> devicesDao.save(device));
        // mergeDelayError holds back an error from either source until the other finishes, so a
        // network failure does not cut off database results.
        Observable.mergeDelayError(dbObservable, netObservable)
                .takeUntil(stopStream)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AccountDevice>() {
                    @Override
                    public void onError(int code, String msg) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(AccountDevice accountDevice) {
                        deviceMapView.showDevice(accountDevice);
                    }
                });

    }

    /**
     * Only reqDevice streams listen to stopStream; a setFreq request still in flight is not
     * stopped.
     */
    public void onDestroy() {
        stopStream.onNext(null);
    }
}
