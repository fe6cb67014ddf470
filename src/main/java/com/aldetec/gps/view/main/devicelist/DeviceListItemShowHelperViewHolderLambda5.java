package com.aldetec.gps.view.main.devicelist;

import com.amap.api.maps2d.model.LatLng;

import rx.functions.Func1;

final class DeviceListItemShowHelperViewHolderLambda5 implements Func1 {
    private static final DeviceListItemShowHelperViewHolderLambda5 instance = new DeviceListItemShowHelperViewHolderLambda5();

    private DeviceListItemShowHelperViewHolderLambda5() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object item) {
        return DeviceListItemShowHelper.toLatLonPoint((LatLng) item);
    }
}
