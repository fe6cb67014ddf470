/*
 * Callbacks through which the presenter shows either devices or a location.
 */
package com.aldetec.gps.view.main.alldeviceslocation;

import com.aldetec.gps.db.model.AccountDevice;

import java.util.List;

public interface IAllDevicesLocationView {
    void showLocation();

    void showDevices(List<AccountDevice> list);
}
