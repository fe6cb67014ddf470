package com.aldetec.gps.view.main.alldeviceslocation;

import rx.functions.Action1;

final class AllDevicesLocationFragmentLambda5 implements Action1 {
    private static final AllDevicesLocationFragmentLambda5 instance = new AllDevicesLocationFragmentLambda5();

    private AllDevicesLocationFragmentLambda5() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
