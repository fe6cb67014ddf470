/*
 * Contract a device edit screen implements for its presenter: it supplies the edited device's id,
 * name, face logo and SN, and receives bind, unbind, modify and face-logo upload progress
 * callbacks.
 */
package com.aldetec.gps.view.device.edit;

import com.aldetec.gps.view.base.IShowMsgView;

public interface IDeviceEditView extends IShowMsgView {

    String getEditDeviceId();

    String getDeviceName();

    String getFaceLogo();

    String getSN();

    void onUnbindSuccess();

    void onBindSuccess();

    void onUploadFaceLogoStart();

    void onUploadingFaceLogo(int progress);

    void onUploadFaceLogoFailed();

    void setFaceLogo(String faceLogo);

    void onModifySuccess();
}
