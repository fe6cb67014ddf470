/*
 * Holds two lists of DeviceInfo, named self and share.
 */
package com.aldetec.gps.net.model;

import java.util.List;

public class DeviceListInfo {
    public List<DeviceInfo> self;
    public List<DeviceInfo> share;
}
