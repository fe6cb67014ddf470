/*
 * View callbacks for add, modify and delete outcomes, plus getters supplying the entered name,
 * latitude, longitude and integer radius.
 */
package com.aldetec.gps.view.device.safearea;

import com.aldetec.gps.view.base.IShowMsgView;

public interface IDeviceSafeEditView extends IShowMsgView {

    void onDeleteSuccess();

    void onModifySuccess();

    void onAddSuccess();

    String getName();

    double getLat();

    double getLng();

    int getRadius();
}
