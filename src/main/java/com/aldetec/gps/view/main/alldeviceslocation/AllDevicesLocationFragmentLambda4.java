package com.aldetec.gps.view.main.alldeviceslocation;

import rx.functions.Action1;

final class AllDevicesLocationFragmentLambda4 implements Action1 {
    private final AllDevicesLocationFragment fragment;

    private AllDevicesLocationFragmentLambda4(AllDevicesLocationFragment allDevicesLocationFragment) {
        this.fragment = allDevicesLocationFragment;
    }

    private static Action1 get$Lambda(AllDevicesLocationFragment allDevicesLocationFragment) {
        return new AllDevicesLocationFragmentLambda4(allDevicesLocationFragment);
    }

    public static Action1 lambdaFactory$(AllDevicesLocationFragment allDevicesLocationFragment) {
        return new AllDevicesLocationFragmentLambda4(allDevicesLocationFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onTimerTick((Long) obj);
    }
}
