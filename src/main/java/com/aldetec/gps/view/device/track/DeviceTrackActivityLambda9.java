package com.aldetec.gps.view.device.track;

import com.amap.api.maps2d.Projection;
import com.aldetec.gps.model.TrackInfo;

import rx.functions.Func1;

final class DeviceTrackActivityLambda9 implements Func1 {
    private final Projection projection;

    DeviceTrackActivityLambda9(Projection projection) {
        this.projection = projection;
    }

    public Object call(Object obj) {
        return DeviceTrackActivity.toMarkerSample(this.projection, (TrackInfo) obj);
    }
}
