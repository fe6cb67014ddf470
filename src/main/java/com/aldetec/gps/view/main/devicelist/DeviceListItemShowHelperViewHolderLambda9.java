package com.aldetec.gps.view.main.devicelist;

import rx.functions.Action1;

final class DeviceListItemShowHelperViewHolderLambda9 implements Action1 {
    private final DeviceListItemShowHelper.ViewHolder holder;

    private DeviceListItemShowHelperViewHolderLambda9(DeviceListItemShowHelper.ViewHolder holder) {
        this.holder = holder;
    }

    private static Action1 newInstance(DeviceListItemShowHelper.ViewHolder holder) {
        return new DeviceListItemShowHelperViewHolderLambda9(holder);
    }

    public static Action1 lambdaFactory$(DeviceListItemShowHelper.ViewHolder holder) {
        return new DeviceListItemShowHelperViewHolderLambda9(holder);
    }

    @Override
    public void call(Object item) {
        holder.showDistance((Float) item);
    }
}
