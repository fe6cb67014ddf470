package com.aldetec.gps.view.main.alldeviceslocation;

import rx.functions.Action1;

final class AllDevicesLocationFragmentLambda3 implements Action1 {
    private static final AllDevicesLocationFragmentLambda3 instance = new AllDevicesLocationFragmentLambda3();

    private AllDevicesLocationFragmentLambda3() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
