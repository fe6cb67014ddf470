package com.aldetec.gps.view.device.track;

import rx.functions.Action1;

final class DeviceTrackActivityLambda8 implements Action1 {

    DeviceTrackActivityLambda8() {
    }

    public void call(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
