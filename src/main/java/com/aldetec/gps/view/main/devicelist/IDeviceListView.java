/*
 * Callbacks through which a view receives two device lists: its own devices and shared devices.
 */
package com.aldetec.gps.view.main.devicelist;

import com.aldetec.gps.db.model.AccountDevice;

import java.util.List;

public interface IDeviceListView {

    void onShowSelfDevices(List<AccountDevice> devices);

    void onShowShareDevices(List<AccountDevice> devices);
}
