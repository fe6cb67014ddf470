package com.aldetec.gps.view.main.devicelist;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import rx.functions.Func2;

final class DeviceListItemShowHelperViewHolderLambda8 implements Func2 {
    private static final DeviceListItemShowHelperViewHolderLambda8 instance = new DeviceListItemShowHelperViewHolderLambda8();

    private DeviceListItemShowHelperViewHolderLambda8() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object t1, Object t2) {
        return AMapUtils.calculateLineDistance((LatLng) t1, (LatLng) t2);
    }
}
