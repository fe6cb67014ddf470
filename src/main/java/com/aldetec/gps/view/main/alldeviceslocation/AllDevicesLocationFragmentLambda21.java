package com.aldetec.gps.view.main.alldeviceslocation;

import com.amap.api.maps2d.model.Marker;
import com.aldetec.gps.view.base.MapMarkerCustomFaceLogoHelper;

import rx.functions.Func1;

final class AllDevicesLocationFragmentLambda21 implements Func1 {

    private final Marker marker;

    private AllDevicesLocationFragmentLambda21(Marker marker) {
        this.marker = marker;
    }

    private static Func1 get$Lambda(Marker marker) {
        return new AllDevicesLocationFragmentLambda21(marker);
    }

    public static Func1 lambdaFactory$(Marker marker) {
        return new AllDevicesLocationFragmentLambda21(marker);
    }

    @Override
    public Object call(Object obj) {
        return AllDevicesLocationFragment.isMarkerClicked(marker, (MapMarkerCustomFaceLogoHelper) obj);
    }
}
