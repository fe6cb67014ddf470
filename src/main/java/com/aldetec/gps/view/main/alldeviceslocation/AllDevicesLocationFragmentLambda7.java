package com.aldetec.gps.view.main.alldeviceslocation;

import com.aldetec.gps.db.model.AccountDevice;

import rx.functions.Action1;

final class AllDevicesLocationFragmentLambda7 implements Action1 {
    private final AllDevicesLocationFragment fragment;

    private AllDevicesLocationFragmentLambda7(AllDevicesLocationFragment allDevicesLocationFragment) {
        this.fragment = allDevicesLocationFragment;
    }

    private static Action1 get$Lambda(AllDevicesLocationFragment allDevicesLocationFragment) {
        return new AllDevicesLocationFragmentLambda7(allDevicesLocationFragment);
    }

    public static Action1 lambdaFactory$(AllDevicesLocationFragment allDevicesLocationFragment) {
        return new AllDevicesLocationFragmentLambda7(allDevicesLocationFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.addOrUpdateMarker((AccountDevice) obj);
    }
}
