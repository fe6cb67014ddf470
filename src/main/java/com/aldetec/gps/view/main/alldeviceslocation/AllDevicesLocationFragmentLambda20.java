package com.aldetec.gps.view.main.alldeviceslocation;

import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.MapMarkerCustomFaceLogoHelper;

final class AllDevicesLocationFragmentLambda20 implements MapMarkerCustomFaceLogoHelper.onClickListener {

    private final AllDevicesLocationFragment fragment;
    private final AccountDevice device;

    private AllDevicesLocationFragmentLambda20(AllDevicesLocationFragment allDevicesLocationFragment, AccountDevice accountDevice) {
        this.fragment = allDevicesLocationFragment;
        this.device = accountDevice;
    }

    private static MapMarkerCustomFaceLogoHelper.onClickListener get$Lambda(AllDevicesLocationFragment allDevicesLocationFragment,
            AccountDevice accountDevice) {
        return new AllDevicesLocationFragmentLambda20(allDevicesLocationFragment, accountDevice);
    }

    public static MapMarkerCustomFaceLogoHelper.onClickListener lambdaFactory$(AllDevicesLocationFragment allDevicesLocationFragment,
            AccountDevice accountDevice) {
        return new AllDevicesLocationFragmentLambda20(allDevicesLocationFragment, accountDevice);
    }

    @Override
    public void onClick() {
        this.fragment.openDeviceMap(device);
    }
}
