/*
 * Main-thread callbacks from DeviceMapPresenter for device data and frequency changes.
 */
package com.aldetec.gps.view.device.map;

import com.aldetec.gps.db.model.AccountDevice;

public interface IDeviceMapView {
    void showDevice(AccountDevice device);

    void onSetFreqSuccess(int freqModel);
}
