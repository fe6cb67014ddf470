package com.aldetec.gps.view.device.track;

import rx.functions.Action1;

final class DeviceTrackActivityLambda7 implements Action1 {
    private final DeviceTrackActivity activity;

    DeviceTrackActivityLambda7(DeviceTrackActivity deviceTrackActivity) {
        this.activity = deviceTrackActivity;
    }

    public void call(Object obj) {
        this.activity.onZoomSettled((Integer) obj);
    }
}
