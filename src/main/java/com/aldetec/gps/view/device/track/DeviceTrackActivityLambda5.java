package com.aldetec.gps.view.device.track;

import rx.functions.Func1;

final class DeviceTrackActivityLambda5 implements Func1 {

    DeviceTrackActivityLambda5() {
    }

    public Object call(Object obj) {
        return Integer.valueOf(((Float) obj).intValue());
    }
}
