/*
 * Shows a device's safe areas by loading the locally stored list and the server list. The server
 * list is converted item by item and saved locally, and then both lists are merged, so the view
 * may be updated twice. An empty list is shown as the empty state.
 */
package com.aldetec.gps.view.device.safearea;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.db.dao.DeviceSafeAreaDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.DeviceSafeArea;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 设备安全区域列表
 */
public class DeviceSafeAreaListPresenter {

	private IDeviceSafeAreaListView safeAreaListView;
	private DeviceSafeAreaDao safeAreaDao;
	private Context context;
	private Account account;

	public DeviceSafeAreaListPresenter(Context context, IDeviceSafeAreaListView safeAreaListView) {
		this.context = context;
		this.safeAreaListView = safeAreaListView;
		safeAreaDao = DeviceSafeAreaDao.getInstance(context);
		account = AccountUtils.getInstance().getAccount(context);
	}

	public void reqSafeAreaList(String deviceId){
		// Observable.just takes a value that is already computed, so the database read runs right
		// away on the calling thread, not at subscription.
		Observable<List<DeviceSafeArea>> dbStream = Observable.just(safeAreaDao.getDeviceSafeAreas(deviceId));
		Observable<List<DeviceSafeArea>> netStream = NetServices.safeAreaList(account.getAccount_id(), deviceId)
				.flatMap(list -> Observable.from(list))
				.map(safeArea -> DeviceSafeArea.createFromNetModel(deviceId, safeArea))
				.toList()
				.doOnNext(safeAreas -> safeAreaDao.saveAll(safeAreas));
		// mergeDelayError lets the local list reach the view even if the network call fails, and
		// reports the error afterwards.
		Observable.mergeDelayError(dbStream, netStream)
				.map(safeAreas -> safeAreas.size()>0 ? safeAreas : null)
				.defaultIfEmpty(null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<List<DeviceSafeArea>>() {
					@Override
					public void onError(int code, String msg) {
						// Only the error code is shown; msg is ignored.
						NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
					}

					@Override
					public void onNext(List<DeviceSafeArea> safeAreas) {
						if (safeAreas == null){
							safeAreaListView.safeAreaIsEmpty();
						}else{
							safeAreaListView.showSafeAreas(safeAreas);
						}
					}
				});
	}
}
