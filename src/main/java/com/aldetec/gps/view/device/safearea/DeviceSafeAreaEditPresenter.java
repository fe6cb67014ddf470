/*
 * Validates and sends add, modify and delete requests for a device's safe area to the server. Each
 * success is mirrored into the local DeviceSafeAreaDao, and then the edit view is told. Add and
 * modify read the name, longitude, latitude and radius from the view. They reject a null or empty
 * name with a message, map the server reply to a DeviceSafeArea tied to the given deviceId, and
 * save it before results move to the main thread. Delete removes the local row in the same way.
 * Failures show a message chosen by error code, and the view itself only hears of success.
 */
package com.aldetec.gps.view.device.safearea;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.R;
import com.aldetec.gps.db.dao.DeviceSafeAreaDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.DeviceSafeArea;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 设备安全区域Edit
 */
public class DeviceSafeAreaEditPresenter {

	private IDeviceSafeEditView safeEditView;
	private Context context;
	private Account account;
	private DeviceSafeAreaDao safeAreaDao;

	public DeviceSafeAreaEditPresenter(Context context, IDeviceSafeEditView safeEditView) {
		this.context = context;
		this.safeEditView = safeEditView;
		// The account is read once here, so every request uses the account id held when the
		// presenter was built.
		account = AccountUtils.getInstance().getAccount(context);
		safeAreaDao = DeviceSafeAreaDao.getInstance(context);
	}

	/**
	 * 添加一个安全区域
	 * @param deviceId
	 */
	public void add(final String deviceId){
		final String name = safeEditView.getName();
		if (name == null || name.isEmpty()){
			safeEditView.showMsg(R.string.need_area_name);
			return;
		}
		// Saving in doOnNext runs on the upstream thread, ahead of observeOn, so the database
		// write is finished before onAddSuccess fires on the main thread.
		NetServices.safeAreaAdd(account.getAccount_id(), deviceId, safeEditView.getLng(), safeEditView.getLat(), safeEditView.getRadius(), name)
				.map(safeArea -> DeviceSafeArea.createFromNetModel(deviceId, safeArea))
				.doOnNext(deviceSafeArea -> safeAreaDao.save(deviceSafeArea))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<DeviceSafeArea>() {
					@Override
					public void onError(int code, String msg) {
						NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
					}

					@Override
					public void onNext(DeviceSafeArea deviceSafeArea) {
						safeEditView.onAddSuccess();
					}
				});
	}

	/**
	 * 修改一个安全区域
	 * @param deviceId
	 * @param safeAreaId
	 */
	public void modify(final String deviceId, String safeAreaId){
		final String name = safeEditView.getName();
		if (name == null || name.isEmpty()){
			safeEditView.showMsg(R.string.need_area_name);
			return;
		}
		// Same chain as add: the stored DeviceSafeArea is rebuilt from the server reply rather
		// than from the view's values.
		NetServices.safeAreaModify(account.getAccount_id(), deviceId, safeAreaId, safeEditView.getLng(), safeEditView.getLat(), safeEditView.getRadius(), name)
				.map(safeArea -> DeviceSafeArea.createFromNetModel(deviceId, safeArea))
				.doOnNext(deviceSafeArea -> safeAreaDao.save(deviceSafeArea))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<DeviceSafeArea>() {
					@Override
					public void onError(int code, String msg) {
						NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
					}

					@Override
					public void onNext(DeviceSafeArea deviceSafeArea) {
						safeEditView.onModifySuccess();
					}
				});
	}

	/**
	 * 删除一个安全区域
	 * @param deviceId
	 * @param safeAreaId
	 */
	public void del(final String deviceId, String safeAreaId){
		// The local row is deleted only after the server call emits, so a failed request leaves
		// the cached area in place.
		NetServices.safeAreaDel(account.getAccount_id(), deviceId, safeAreaId)
				.doOnNext(aVoid -> safeAreaDao.del(deviceId, safeAreaId))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<Void>() {
					@Override
					public void onError(int code, String msg) {
						NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
					}

					@Override
					public void onNext(Void aVoid) {
						safeEditView.onDeleteSuccess();
					}
				});
	}
}
