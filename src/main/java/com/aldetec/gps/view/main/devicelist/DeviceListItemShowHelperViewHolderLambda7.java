package com.aldetec.gps.view.main.devicelist;

import com.amap.api.maps2d.model.LatLng;

import rx.functions.Func1;

final class DeviceListItemShowHelperViewHolderLambda7 implements Func1 {
    private static final DeviceListItemShowHelperViewHolderLambda7 instance = new DeviceListItemShowHelperViewHolderLambda7();

    private DeviceListItemShowHelperViewHolderLambda7() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object item) {
        return DeviceListItemShowHelper.hasLatLng((LatLng) item);
    }
}
