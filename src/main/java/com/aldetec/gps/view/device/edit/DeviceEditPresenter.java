/*
 * Carries out the device edit screen's bind, modify, unbind and face logo upload requests through
 * NetServices and keeps the local AccountDeviceDao in step. Each request reads its inputs from
 * IDeviceEditView, stops with a message when a required value is empty, and otherwise subscribes
 * to a network observable. Results are written to the DAO in doOnNext before observeOn moves
 * delivery to the main thread, so the local write comes ahead of the UI callback that finishes the
 * screen. Network failures show a message chosen by error code through NetErrorMsgHelper.
 */
package com.aldetec.gps.view.device.edit;

import android.content.Context;
import android.util.Log;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.NetErrorMsgHelper;
import com.aldetec.gps.R;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.Account;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.BaseSubscriber;
import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.net.model.DeviceEditInfo;
import com.aldetec.gps.net.model.FileUpload;
import com.aldetec.gps.net.model.Unbind;

import rx.android.schedulers.AndroidSchedulers;

public class DeviceEditPresenter {
    private String TAG = "DeviceEditPresenter";

    private Context context;
    private IDeviceEditView deviceEditView;
    private Account account;
    private AccountDeviceDao deviceDao;

    public DeviceEditPresenter(Context context, IDeviceEditView deviceEditView) {
        this.context = context;
        this.deviceEditView = deviceEditView;
        // The account is read once at construction; every request sends its account id.
        this.account = AccountUtils.getInstance().getAccount(context);
        deviceDao = AccountDeviceDao.getInstance(context);
    }

    public void unbind() {
        String deviceId = deviceEditView.getEditDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            deviceEditView.showMsg(R.string.error_device_unbind_failed);
            return;
        }
        // The local row removed is the one named by the server's response, not the id that was
        // sent.
        NetServices.deviceDel(account.getAccount_id(), deviceId)
                .doOnNext(unbind -> deviceDao.delDevice(unbind.deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Unbind>() {

                    @Override
                    public void onError(int code, String message) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(Unbind unbind) {
                        deviceEditView.onUnbindSuccess();
                    }
                });
    }

    public void modify() {
        String deviceName = deviceEditView.getDeviceName();
        // The name is checked before the id, so an empty name reports error_need_device_name even
        // when the id is also missing.
        if (deviceName == null || deviceName.isEmpty()) {
            deviceEditView.showMsg(R.string.error_need_device_name);
            return;
        }
        String deviceId = deviceEditView.getEditDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            deviceEditView.showMsg(R.string.error_device_modify_failed);
            return;
        }
        // A null logo is sent as an empty string; while an upload is still running this holds the
        // previous URL, because setFaceLogo only runs when the upload ends.
        String facelogo = deviceEditView.getFaceLogo();
        if (facelogo == null) {
            facelogo = "";
        }
        // The DAO is updated from the values the server returns, so the stored name and logo
        // follow the response rather than the request.
        NetServices.deviceModify(account.getAccount_id(), deviceId, deviceName, facelogo)
                .doOnNext(deviceEditInfo -> deviceDao.updateDevice(
                        deviceEditInfo.deviceId,
                        deviceEditInfo.deviceName,
                        deviceEditInfo.facelogo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceEditInfo>() {

                    @Override
                    public void onError(int code, String message) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(DeviceEditInfo deviceEditInfo) {
                        deviceEditView.onModifySuccess();
                    }
                });
    }

    public void bind() {
        String deviceName = deviceEditView.getDeviceName();
        if (deviceName == null || deviceName.isEmpty()) {
            deviceEditView.showMsg(R.string.error_need_device_name);
            return;
        }
        String deviceSN = deviceEditView.getSN();
        if (deviceSN == null || deviceSN.isEmpty()) {
            deviceEditView.showMsg(R.string.error_device_bind_failed);
            return;
        }
        String facelogo = deviceEditView.getFaceLogo();
        if (facelogo == null) {
            facelogo = "";
        }
        // The response becomes a full AccountDevice, including the device type and owning account
        // id taken from the server, and is saved locally before the view hears of success.
        NetServices.deviceAdd(account.getAccount_id(), deviceSN, deviceName, facelogo)
                .map(deviceEditInfo -> AccountDevice.create(
                        deviceEditInfo.deviceId,
                        deviceEditInfo.deviceName,
                        deviceEditInfo.deviceType,
                        deviceEditInfo.facelogo,
                        deviceEditInfo.sn,
                        deviceEditInfo.deviceAccountId))
                .doOnNext(accountDevice -> deviceDao.save(accountDevice))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AccountDevice>() {

                    @Override
                    public void onError(int code, String message) {
                        NetErrorMsgHelper.getInstance().showErrorMsg(context, code);
                    }

                    @Override
                    public void onNext(AccountDevice accountDevice) {
                        deviceEditView.onBindSuccess();
                    }
                });
    }


    /**
     * The upload emits a series of FileUpload events: one flagged as start, progress events, and
     * one flagged as end that carries the result URL.
     */
    public void uploadFaceLogo(String imagePath) {
        NetServices.uploadImage(imagePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<FileUpload>() {

                    @Override
                    public void onError(int code, String message) {
                        // Upload errors are logged and reported to the view, not passed to
                        // NetErrorMsgHelper like the other requests, so the view can hide its
                        // progress bar.
                        Log.i(TAG, String.format("%s:%s", code, message));
                        deviceEditView.onUploadFaceLogoFailed();
                    }

                    @Override
                    public void onNext(FileUpload fileUpload) {
                        Log.i(TAG, String.format("fileUpload:%s", fileUpload));
                        // uploadStart is checked first, so an event flagged both start and end is
                        // handled only as a start.
                        if (fileUpload.uploadStart) {
                            deviceEditView.onUploadFaceLogoStart();
                        } else if (fileUpload.uploadEnd) {
                            // The final progress step reaches the bar before the new URL is stored
                            // and shown.
                            deviceEditView.onUploadingFaceLogo(fileUpload.progress);
                            deviceEditView.setFaceLogo(fileUpload.result.url);
                        } else {
                            deviceEditView.onUploadingFaceLogo(fileUpload.progress);
                        }
                    }
                });
    }

}
