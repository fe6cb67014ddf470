package com.aldetec.gps.view.main.alldeviceslocation;

import com.aldetec.gps.db.model.AccountDevice;

import rx.functions.Func1;

final class AllDevicesLocationFragmentLambda8 implements Func1 {
    private static final AllDevicesLocationFragmentLambda8 instance = new AllDevicesLocationFragmentLambda8();

    private AllDevicesLocationFragmentLambda8() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return AllDevicesLocationFragment.hasLocation((AccountDevice) obj);
    }
}
