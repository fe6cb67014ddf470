package com.aldetec.gps.view.main.alldeviceslocation;

import com.amap.api.maps2d.model.LatLngBounds;

import rx.functions.Func0;

final class AllDevicesLocationFragmentLambda9 implements Func0 {
    private static final AllDevicesLocationFragmentLambda9 instance = new AllDevicesLocationFragmentLambda9();

    private AllDevicesLocationFragmentLambda9() {
    }

    public static Func0 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call() {
        return LatLngBounds.builder();
    }
}
