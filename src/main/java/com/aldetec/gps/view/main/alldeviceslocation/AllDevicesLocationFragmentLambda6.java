package com.aldetec.gps.view.main.alldeviceslocation;

import com.aldetec.gps.view.base.MapMarkerCustomFaceLogoHelper;

import rx.functions.Action1;

final class AllDevicesLocationFragmentLambda6 implements Action1 {
    private final float zoom;

    private AllDevicesLocationFragmentLambda6(float f) {
        this.zoom = f;
    }

    private static Action1 get$Lambda(float f) {
        return new AllDevicesLocationFragmentLambda6(f);
    }

    public static Action1 lambdaFactory$(float f) {
        return new AllDevicesLocationFragmentLambda6(f);
    }

    @Override
    public void call(Object obj) {
        AllDevicesLocationFragment.applyZoomLevel(this.zoom, (MapMarkerCustomFaceLogoHelper) obj);
    }
}
