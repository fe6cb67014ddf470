/*
 * Callback the bind-guide presenter uses once a scanned serial passes the check.
 */
package com.aldetec.gps.view.device.bindguide;

public interface IDeviceBindGuideView {
    void onDeviceCanBind();
}
