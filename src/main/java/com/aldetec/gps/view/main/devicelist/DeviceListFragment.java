/*
 * Shows the account's own devices and devices shared with it as two lists, and feeds the phone's
 * current position to both lists. The presenter is handed this view and asks for the full device
 * list the first time the fragment becomes visible, and for a refresh on every later visibility.
 * Each visibility also asks for a location, but the throttled subject lets through at most one
 * single-shot AMap fix per 30 seconds. A successful fix is stored and pushed to both item helpers,
 * and it is reapplied whenever either list is redrawn. The location client is built lazily and
 * released in onDestroy.
 */
package com.aldetec.gps.view.main.devicelist;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.aldetec.gps.R;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.widget.LazyFragment;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.subjects.PublishSubject;

@EFragment(R.layout.main_device_list_fragment)
public class DeviceListFragment extends LazyFragment implements IDeviceListView {
    private final static String TAG = "DeviceListFragment";

    @ViewById
    protected LinearLayout llMyDevicesEmpty;
    @ViewById
    protected LinearLayout llMyDevices;
    @ViewById
    protected LinearLayout llSharedDevices;
    @ViewById
    protected LinearLayout llSharedDevicesGroup;

    private DeviceListPresenter deviceListPresenter;

    private AMapLocationClient aMapLocationClient;
    /**
     * Last successful fix, null until the first one arrives; it is kept so that lists drawn later
     * can still show distances.
     */
    private LatLng phoneLatLng;
    // 定位请求，最多每 30 秒触发一次
    private PublishSubject<Void> startLocationSubject = PublishSubject.create();

    // region 列表项处理器
    private DeviceListItemShowHelper myDevicesItemShowHelper;
    private DeviceListItemShowHelper shareDevicesItemShowHelper;
    // endregion

    @AfterViews
    protected void afterViews() {
        // The presenter and helpers exist only after view injection, so the visibility callbacks
        // rely on afterViews having run first.
        deviceListPresenter = new DeviceListPresenter(getContext(), this);

        myDevicesItemShowHelper = DeviceListItemShowHelper.create(llMyDevices);
        shareDevicesItemShowHelper = DeviceListItemShowHelper.create(llSharedDevices);

        initStartLocationSubject();
    }

    private void initStartLocationSubject() {
        // throttleFirst passes the first event and drops the rest for 30 seconds. For example,
        // becoming visible at 0 s and 10 s starts one location request, and 35 s starts another.
        startLocationSubject
                .throttleFirst(30, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(
                        aVoid -> startLocation(),
                        throwable -> throwable.printStackTrace()
                );
    }

    @Click(R.id.tvBuyMore)
    protected void onTvBuyClick() {
        Toast.makeText(getContext(), "点击购买", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFirstVisible() {
        // The first visibility loads the whole list, and later visibilities use the refresh
        // request below.
        deviceListPresenter.reqDeviceList();
    }

    @Override
    public void onVisible() {
        // Void carries no value, so null is just a trigger that goes through the throttle.
        startLocationSubject.onNext(null);
        deviceListPresenter.reqDeviceFromAll();
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and destroys the location client so it does not outlive the fragment.
        stopLocation();

        Log.i(TAG, "Fragment:onDestroy");
        deviceListPresenter.onDestroy();
    }

    // 定位监听器
    private AMapLocationListener aMapLocationListener = aMapLocation -> {
        Log.i(TAG, String.format("location:%s", aMapLocation.toStr()));
        // Only a successful fix updates the position, and a failure keeps the previous
        // phoneLatLng.
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            phoneLatLng = latLng;
            // 更新
            myDevicesItemShowHelper.setPhoneLatLng(latLng);
            shareDevicesItemShowHelper.setPhoneLatLng(latLng);
        } else {
            Toast.makeText(getContext(), R.string.location_failed, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 开始定位
     */
    private void startLocation() {
        // The client is created once and reused; because it is single-shot, each startLocation
        // call yields one fix.
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 设置定位回调监听
            aMapLocationClient.setLocationListener(aMapLocationListener);
            // 设置定位参数
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);

            aMapLocationClient.setLocationOption(mLocationOption);
        }
        // 启动定位
        aMapLocationClient.startLocation();
    }

    /**
     * 销毁定位
     */
    private void stopLocation() {
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            aMapLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        }
        // Clearing the field means a later startLocation would build a fresh client.
        aMapLocationClient = null;
    }

    @Override
    protected String getFlag() {
        return TAG;
    }


    @Override
    public void onShowSelfDevices(List<AccountDevice> accountDevices) {
        Log.i(TAG, String.format("self:%s", accountDevices.toString()));
        // An empty list shows the placeholder, and the helper still receives the empty list so old
        // rows can be replaced.
        if (accountDevices.size() == 0) {
            llMyDevicesEmpty.setVisibility(View.VISIBLE);
        } else {
            llMyDevicesEmpty.setVisibility(View.GONE);
        }
        myDevicesItemShowHelper.showItemViews(accountDevices);
        // Reapplies the stored position to the rebuilt rows, and it may still be null before the
        // first fix.
        myDevicesItemShowHelper.setPhoneLatLng(phoneLatLng);
    }

    @Override
    public void onShowShareDevices(List<AccountDevice> accountDevices) {
        Log.i(TAG, String.format("share:%s", accountDevices.toString()));
        if (accountDevices.size() == 0) {
            // With no shared devices, the whole shared section including its group is hidden, not
            // only the rows.
            llSharedDevicesGroup.setVisibility(View.GONE);
        } else {
            llSharedDevicesGroup.setVisibility(View.VISIBLE);
        }
        shareDevicesItemShowHelper.showItemViews(accountDevices);
        shareDevicesItemShowHelper.setPhoneLatLng(phoneLatLng);
    }
}
