/*
 * Shows one tracked device on an AMap map and lets the user change its reporting frequency or
 * start navigation to it from the phone's position. Device data reaches the screen when
 * DeviceMapPresenter calls showDevice: first once the map has loaded, then on each resume and
 * every 60 seconds while resumed. For navigation, picking a type in the selector popup both starts
 * a one-shot phone location fix and emits the type. Zipping those two streams hands both ends of
 * the route to OpenNaviUtils. The map's lifecycle calls are forwarded from the activity's own.
 */
package com.aldetec.gps.view.device.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.aldetec.gps.OpenNaviUtils;
import com.aldetec.gps.R;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.base.MapMarkerCustomFaceLogoHelper;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.subjects.PublishSubject;

@EActivity
public class DeviceMapActivity extends BaseActivity implements IDeviceMapView {

    private static final String TAG = "DeviceMapActivity";

    /**
     * Injected from the launching Intent; it names the device the presenter loads and whose
     * frequency is set.
     */
    @Extra
    protected String deviceId;
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected ImageView ivLeft;
    @ViewById
    protected ImageView ivRight;
    @ViewById
    protected RelativeLayout rlContainer;
    /**
     * Looked up by hand in onCreate because it is needed there, before the injected views are
     * bound.
     */
    protected MapView mapView;
    private AMap aMap;
    private DeviceMapPresenter deviceMapPresenter;

    /**
     * Current frequency model code. The default 2 gets the 10-minute icon from getFreqResId until
     * showDevice or onSetFreqSuccess replaces it.
     */
    private int freqModel = 2;
    private FreqModelPopup freqModelPopup;
    private DeviceMapLocationningPopup locationningPopup;
    private DeviceMapNaviSelectorPopup naviSelectorPopup;
    private DeviceMapOptionsPopup mapOptionsPopup;
    private AccountDevice device;
    private AMapLocationClient aMapLocationClient;

    /**
     * Emits the phone's position after each one-shot fix, or null when the fix fails;
     * initNaviStream zips it with naviTypeStream.
     */
    private PublishSubject<LatLng> phoneLatLngStream = PublishSubject.create();
    private PublishSubject<Integer> naviTypeStream = PublishSubject.create();

    /**
     * Dismisses the locating popup on every result. A failure still emits null so that zip
     * consumes the type waiting in naviTypeStream; otherwise that stale type would pair with the
     * next successful fix.
     */
    private AMapLocationListener aMapLocationListener = aMapLocation -> {
        Log.i(TAG, String.format("location:%s", aMapLocation.toStr()));
        locationningPopup.dismiss();
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            phoneLatLngStream.onNext(latLng);
        }
        else {
            Toast.makeText(this, R.string.location_get_error, Toast.LENGTH_LONG).show();
            phoneLatLngStream.onNext(null);
        }
    };
    private MapMarkerCustomFaceLogoHelper mapMarkerCustomFaceLogoHelper;
    /**
     * Only the first shown device moves the camera; later refreshes update the marker without
     * re-centring.
     */
    private boolean isShowMarkerFirst = true;

    /**
     * Both codes are 1001. onActivityResult finishes this screen only when a request made with
     * REQUEST_CODE_MODIFY returns RESULT_CODE_DELETED.
     */
    public static final int REQUEST_CODE_MODIFY = 1001;
    public static final int RESULT_CODE_DELETED = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_map_activity);

        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy in the matching activity callbacks.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        // Keeps the marker helper's zoom in step with the camera; the null checks cover moves
        // before the first showDevice creates the helper.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mapMarkerCustomFaceLogoHelper != null) {
                    mapMarkerCustomFaceLogoHelper.setZoomLevel(cameraPosition.zoom);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (mapMarkerCustomFaceLogoHelper != null) {
                    mapMarkerCustomFaceLogoHelper.setZoomLevel(cameraPosition.zoom);
                }
            }
        });
        //地图加载完成后才加载设备信息
        aMap.setOnMapLoadedListener(() -> deviceMapPresenter.reqDevice(deviceId));

        // The map-loaded lambda above reads this field when it fires, not when it is registered.
        deviceMapPresenter = new DeviceMapPresenter(this, this);
        freqModelPopup = new FreqModelPopup(this, model -> deviceMapPresenter.setFreq(deviceId, model));

        locationningPopup = new DeviceMapLocationningPopup(this);
        // A chosen navigation type starts a fix and emits the type; the zip in initNaviStream
        // waits for the matching location.
        naviSelectorPopup = new DeviceMapNaviSelectorPopup(this, type -> {
            startLocation();
            naviTypeStream.onNext(type);
        });

        mapOptionsPopup = new DeviceMapOptionsPopup(this, () -> naviSelectorPopup.showAtBottom(rlContainer));
    }

    @AfterViews
    protected void afterViews() {
        tvTitle.setText(R.string.device);
        ivRight.setImageResource(getFreqResId(freqModel));
        initNaviStream();
    }

    private void initNaviStream() {
        // Zip pairs the nth location with the nth type, in order. Example: the user picks type 1
        // and the fix succeeds, so openBaiduMap gets the phone position as start and the device's
        // lat/lng as end. A null location opens nothing, and so does any type other than 1 or 2.
        // The end point comes from the device last passed to showDevice.
        Observable.zip(phoneLatLngStream, naviTypeStream, (phoneLatLng, type) -> {
            if (phoneLatLng != null) {
                String startName = getString(R.string.my_location);
                String endName = getString(R.string.navi_device, device.getDeviceName());
                LatLng endLatLng = new LatLng(device.getLat(), device.getLng());
                if (type == 2) {
                    OpenNaviUtils.openAMapNavi(this, rlContainer,
                            startName, phoneLatLng,
                            endName, endLatLng);
                }
                else if (type == 1) {
                    OpenNaviUtils.openBaiduMap(this, rlContainer,
                            startName, phoneLatLng,
                            endName, endLatLng);
                }
            }
            return null;
        })
                .subscribe(ignored -> {
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * Creates the location client once and reuses it. Each call shows the locating popup and
     * requests a single high-accuracy fix, which the listener reports.
     */
    private void startLocation() {
        locationningPopup.showAtCenter(rlContainer);
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(this);
            //设置定位回调监听
            aMapLocationClient.setLocationListener(aMapLocationListener);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只获取一次定位结果
            mLocationOption.setOnceLocation(true);
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        aMapLocationClient.startLocation();
    }

    private void stopLocation() {
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();  //停止定位
            aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            aMapLocationClient.onDestroy();  //销毁定位客户端
        }
        // Clearing the field lets a later startLocation build a fresh client.
        aMapLocationClient = null;
    }

    /**
     * Ticks every 60 seconds, with the first tick after 60 seconds, and unsubscribes on pause.
     * onResume calls this again, so each resume starts a new timer.
     */
    private void initTimerReqStream() {
        Observable.interval(60, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(tick -> deviceMapPresenter.reqDeviceFromAll(), throwable -> throwable.printStackTrace());
    }

    /**
     * Maps a frequency model code to its button icon. Codes 1, 3 and 4 have their own icons; any
     * other value, including 2, falls back to the 10-minute icon. Example: getFreqResId(3) returns
     * the 1-hour selector.
     */
    private int getFreqResId(int index) {
        int resId = R.drawable.device_map_freq_10m_selector;
        switch (index) {
            case 1:
                resId = R.drawable.device_map_freq_1m_selector;
                break;
            case 3:
                resId = R.drawable.device_map_freq_1h_selector;
                break;
            case 4:
                resId = R.drawable.device_map_freq_12h_selector;
                break;
        }
        return resId;
    }

    @Click(R.id.ivLeft)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.ivRight)
    protected void onIvRightClick() {
        // Passes the current model so the popup can mark it; the popup's callback sends the new
        // choice to the presenter.
        freqModelPopup.setFreqModel(freqModel);
        freqModelPopup.showAtBottom(rlContainer);
    }

    @Click(R.id.btnPopupWindow)
    protected void onBtnPopupWindowClick() {
        // Hands over the latest device, which is still null before the first showDevice.
        mapOptionsPopup.setDevice(device);
        mapOptionsPopup.showAtCenter(rlContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        initTimerReqStream();
        // Requests once straight away, since the timer's first tick only comes after 60 seconds.
        deviceMapPresenter.reqDeviceFromAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        deviceMapPresenter.onDestroy();
        // Releases the location client only if one was created.
        stopLocation();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void showDevice(AccountDevice device) {
        if (device != null) {
            Log.i(TAG, device.toString());
            this.device = device;
            this.freqModel = device.getFreqModel();
            this.ivRight.setImageResource(getFreqResId(freqModel));
            tvTitle.setText(device.getDeviceName());

            if (this.mapMarkerCustomFaceLogoHelper == null) {
                this.mapMarkerCustomFaceLogoHelper = MapMarkerCustomFaceLogoHelper.create(this, aMap);
            }
            this.mapMarkerCustomFaceLogoHelper.setLatLng(device.getLat(), device.getLng());
            this.mapMarkerCustomFaceLogoHelper.setName(device.getDeviceName());
            this.mapMarkerCustomFaceLogoHelper.setFaceLogoUrl(device.getFaceLogo());
            this.mapMarkerCustomFaceLogoHelper.setZoomLevel(aMap.getCameraPosition().zoom);
            this.mapMarkerCustomFaceLogoHelper.setTime(device.getRecordTime());
            this.mapMarkerCustomFaceLogoHelper.buildMarker();

            if (isShowMarkerFirst) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(new LatLng(device.getLat(), device.getLng()));
                // Bounds around a single point with 15 as padding centre the camera on the device.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));

                isShowMarkerFirst = false;
            }

            // Device type 2 disables the frequency button; the shown code never re-enables it.
            if (device.getDeviceType() == 2) {
                this.ivRight.setEnabled(false);
            }
        }
    }

    @Override
    public void onSetFreqSuccess(int model) {
        freqModel = model;
        ivRight.setImageResource(getFreqResId(model));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, String.format("%s,%s", requestCode, resultCode));

        if (requestCode == REQUEST_CODE_MODIFY &&
                resultCode == RESULT_CODE_DELETED) {
            finish();
        }
    }
}
