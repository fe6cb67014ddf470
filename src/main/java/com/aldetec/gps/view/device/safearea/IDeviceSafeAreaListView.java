/*
 * Callbacks a safe-area list screen receives: the areas to show, or word that there are none.
 */
package com.aldetec.gps.view.device.safearea;

import com.aldetec.gps.db.model.DeviceSafeArea;

import java.util.List;

public interface IDeviceSafeAreaListView {

	void showSafeAreas(List<DeviceSafeArea> safeAreas);

	void safeAreaIsEmpty();
}
