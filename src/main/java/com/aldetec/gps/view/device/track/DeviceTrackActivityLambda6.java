package com.aldetec.gps.view.device.track;

import rx.Observable;
import rx.functions.Func1;

final class DeviceTrackActivityLambda6 implements Func1 {

    DeviceTrackActivityLambda6() {
    }

    public Object call(Object obj) {
        return DeviceTrackActivity.sampleSettled((Observable) obj);
    }
}
