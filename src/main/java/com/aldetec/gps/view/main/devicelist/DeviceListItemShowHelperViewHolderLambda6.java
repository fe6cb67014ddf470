package com.aldetec.gps.view.main.devicelist;

import com.amap.api.services.core.LatLonPoint;

import rx.functions.Action1;

final class DeviceListItemShowHelperViewHolderLambda6 implements Action1 {
    private final DeviceListItemShowHelper.ViewHolder holder;

    private DeviceListItemShowHelperViewHolderLambda6(DeviceListItemShowHelper.ViewHolder holder) {
        this.holder = holder;
    }

    private static Action1 newInstance(DeviceListItemShowHelper.ViewHolder holder) {
        return new DeviceListItemShowHelperViewHolderLambda6(holder);
    }

    public static Action1 lambdaFactory$(DeviceListItemShowHelper.ViewHolder holder) {
        return new DeviceListItemShowHelperViewHolderLambda6(holder);
    }

    @Override
    public void call(Object item) {
        holder.searchAddress((LatLonPoint) item);
    }
}
