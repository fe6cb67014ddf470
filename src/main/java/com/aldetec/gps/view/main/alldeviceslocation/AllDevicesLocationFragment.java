/*
 * Shows every account device as a marker on an AMap 2D map and refreshes their positions on a
 * timer while the fragment is visible. afterViews builds the presenter, configures the map, wires
 * the camera and marker listeners and subscribes the throttled request stream. onMapLoaded and
 * timer ticks push into reqStream, which calls the presenter's reqDevices at most once per 55
 * seconds. The view callback showDevices drops markers of devices no longer listed, then adds or
 * updates one helper per deviceId in markerHelperMap. showLocation instead clears all markers and
 * turns on the map's own-location layer, which is served through activate and deactivate.
 */
package com.aldetec.gps.view.main.alldeviceslocation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.aldetec.gps.R;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.MapMarkerCustomFaceLogoHelper;
import com.aldetec.gps.view.device.map.DeviceMapActivity_;
import com.aldetec.gps.widget.LazyFragment;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

@EFragment(R.layout.main_all_devices_location_fragment)
public class AllDevicesLocationFragment extends LazyFragment implements
        IAllDevicesLocationView, AMap.OnMapLoadedListener, AMapLocationListener, LocationSource {

    /**
     * Serves both as the log tag and as the value returned by getFlag.
     */
    private static final String TAG = "A.D.L.F";

    protected MapView mapView;
    private AMap aMap;
    /**
     * Each emission asks for fresh device positions. Sources push freely because initRequestStream
     * throttles them.
     */
    private PublishSubject<Void> reqStream = PublishSubject.create();
    /**
     * An emission ends whichever interval timer initTimerStream last started.
     */
    private PublishSubject<Void> timerStopStream = PublishSubject.create();
    private AllDevicesLocationPresenter allDevicesLocationPresenter;
    /**
     * Becomes true in onMapLoaded and is never reset. It gates the database reload in onVisible.
     */
    private boolean isMapLoad = false;
    /**
     * Keyed by deviceId with one helper per device. cleanMarkerNotExist removes single entries,
     * and showLocation removes them all.
     */
    private Map<String, MapMarkerCustomFaceLogoHelper> markerHelperMap = new HashMap<>();
    /**
     * While true, the next showDevices that has bounds fits the camera. That call clears the flag,
     * and showLocation sets it again.
     */
    private boolean isToMoveCamera = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.main_all_devices_location_fragment, container, false);

        mapView = (MapView)view.findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before getMap is called. The other
        // lifecycle calls are forwarded below.
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @AfterViews
    protected void afterViews() {
        Log.i(TAG, "afterViews");
        // Created here rather than in a constructor because it needs the context.
        allDevicesLocationPresenter = new AllDevicesLocationPresenter(getContext(), this);

        aMap = mapView.getMap();

        // Registered before the map finishes loading, so onMapLoaded fires and triggers the first
        // request.
        aMap.setOnMapLoadedListener(this);

        //设置缩放按钮位置
        aMap.getUiSettings().setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        //设置缩放按钮样式
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //设置指南针
        aMap.getUiSettings().setCompassEnabled(true);
        //设置比例尺样式
        aMap.getUiSettings().setScaleControlsEnabled(true);

        //缩放地图
        aMap.animateCamera(CameraUpdateFactory.zoomTo(13));

        // Both callbacks push the zoom, so marker sizes follow a pinch while it is happening and
        // not only at its end.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                setMarkersZoom(cameraPosition.zoom);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                setMarkersZoom(cameraPosition.zoom);
            }
        });

        // Helpers are visited in HashMap order until one's isMarkerClick returns true, and helpers
        // after it are not asked. Returning true tells the map that the click was handled.
        aMap.setOnMarkerClickListener(marker ->{
            Observable.from(markerHelperMap.values())
                    .takeUntil(mapMarkerHelper -> isMarkerClicked(marker, mapMarkerHelper))
                    .subscribe();
            return true;
        });

        // Subscribing now gives reqStream a subscriber before onMapLoaded emits. A PublishSubject
        // drops items sent while it has none.
        initRequestStream();
    }

    /**
     * Used as the takeUntil predicate in the marker click listener and by IsMarkerClicked.
     */
    static Boolean isMarkerClicked(Marker marker, MapMarkerCustomFaceLogoHelper mapMarkerHelper) {
        return mapMarkerHelper.isMarkerClick(marker);
    }

    /**
     * The accuracy circle gets a transparent border of zero width. setLocationSource(this) comes
     * before setMyLocationEnabled(true), so the map's activation request reaches this fragment's
     * activate.
     */
    private void setupLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_nail));
        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.location_radius));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    @Override
    protected boolean isLogHelper() {
        return true;
    }

    /**
     * throttleFirst passes a request and drops any others for the next 55 seconds. For example, a
     * map load at 0 s passes, the tick at 1 s is dropped and the tick at 61 s passes. Because 55
     * is below the 60-second period, every later tick gets through.
     */
    private void initRequestStream() {
        reqStream.share()
                .throttleFirst(55, TimeUnit.SECONDS)
                .subscribe(v -> allDevicesLocationPresenter.reqDevices(), (error) -> {
                });
    }

    /**
     * Ticks first after 1 second and then every 60 seconds, and the tick value is ignored. Each
     * onVisible starts a new timer, which ends at the next timerStopStream emission.
     */
    private void initTimerStream() {
        Observable.interval(1, 60L ,TimeUnit.SECONDS)
                .takeUntil(timerStopStream)
                .subscribe(this::onTimerTick, (error) -> {
                });
    }

    /**
     * Left package-private so the method reference and OnTimerTick can reach it.
     */
    void onTimerTick(Long tick) {
        reqStream.onNext(null);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Resumes the MapView to balance the onPause in onInvisible.
        mapView.onResume();

        // Before the map has loaded, the request sent from onMapLoaded covers the first load
        // instead.
        if(isMapLoad) {
            allDevicesLocationPresenter.reqDevicesFromDB();
        }

        initTimerStream();
    }

    /**
     * Pauses the map, stops any location client through deactivate and ends the refresh timer.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();

        mapView.onPause();

        deactivate();

        timerStopStream.onNext(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards the saved state to the MapView, which reads it back in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected String getFlag() {
        return TAG;
    }

    /**
     * The request passes the throttle unless another one passed in the last 55 seconds.
     */
    @Override
    public void onMapLoaded() {
        Log.i(TAG, "onMapLoaded");
        isMapLoad = true;
        reqStream.onNext(null);
    }

    /**
     * A successful fix goes to the map's listener, which draws the own-location dot. A failed one
     * is logged with its error code and info. Fixes that arrive after deactivate are dropped
     * because mListener is null.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    &&aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    /**
     * 定位成功后回调函数
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate and set back to null in deactivate.
     */
    private AMapLocationClient mLocationClient;
    /**
     * A client is built only when none exists, so repeated activate calls only swap the listener.
     * setOnceLocation(true) asks for a single fix, which reaches onLocationChanged because the
     * client's listener is this fragment.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // The listener is cleared first so that late fixes are ignored. The client is set to null
        // so the next activate builds a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Observable.from serves as a loop here and pushes the zoom to every helper on the calling
     * thread.
     */
    private void setMarkersZoom(float zoomLevel) {
        Observable.from(markerHelperMap.values())
                .doOnNext(mapMarkerHelper -> applyZoomLevel(zoomLevel, mapMarkerHelper))
                .subscribe();
    }

    /**
     * Shared by setMarkersZoom and ApplyZoomLevel.
     */
    static void applyZoomLevel(float zoomLevel, MapMarkerCustomFaceLogoHelper mapMarkerHelper) {
        mapMarkerHelper.setZoomLevel(zoomLevel);
    }

    @Override
    public void showDevices(List<AccountDevice> devices) {
        //隐藏定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Stale markers are removed before the update pass, so a device missing from this list
        // loses its marker.
        cleanMarkerNotExist(devices);

        // Every device is added or updated, including those at (0,0). Only devices that pass
        // hasLocation are fed to the bounds builder. The camera then fits the bounds with 25 px
        // padding, bound to the fragment until STOP.
        Observable.from(devices)
                .doOnNext(this::addOrUpdateMarker)
                .filter(AllDevicesLocationFragment::hasLocation)
                .collect(LatLngBounds::builder, (builder, device) ->
                        builder.include(new LatLng(device.getLat(), device.getLng())))
                .filter(builder -> builder.build() != null)
                .filter(builder -> {
                    // Reads and clears the flag in one step, so only the first call to reach this
                    // filter moves the camera. Later timer refreshes keep the user's view.
                    boolean tmpIsMoveCamera = isToMoveCamera;
                    isToMoveCamera = false;
                    return tmpIsMoveCamera;
                })
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .subscribe(
                        boundsBuilder ->
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                        boundsBuilder.build(),
                                        25)),
                        Throwable::printStackTrace);
    }

    /**
     * Looks up the helper by deviceId and creates and registers one on first sight. It then sets
     * every field and rebuilds the marker. The zoom is taken from the current camera so that new
     * markers match existing ones.
     */
    final void addOrUpdateMarker(AccountDevice device) {
        MapMarkerCustomFaceLogoHelper mapMarkerCustomFaceLogoHelper =
                markerHelperMap.get(device.getDeviceId());

        if(mapMarkerCustomFaceLogoHelper == null) {
            mapMarkerCustomFaceLogoHelper = MapMarkerCustomFaceLogoHelper.create(getContext(), aMap);
            markerHelperMap.put(device.getDeviceId(), mapMarkerCustomFaceLogoHelper);
        }

        mapMarkerCustomFaceLogoHelper.setLatLng(device.getLat(), device.getLng());
        mapMarkerCustomFaceLogoHelper.setName(device.getDeviceName());
        mapMarkerCustomFaceLogoHelper.setFaceLogoUrl(device.getFaceLogo());
        mapMarkerCustomFaceLogoHelper.setZoomLevel(aMap.getCameraPosition().zoom);
        mapMarkerCustomFaceLogoHelper.setTime(device.getRecordTime());
        mapMarkerCustomFaceLogoHelper.buildMarker();
        // Replaced on each call, so a click opens the device from the latest update.
        mapMarkerCustomFaceLogoHelper.setOnClickListener(() -> openDeviceMap(device));
    }

    final void openDeviceMap(AccountDevice device) {
        // Uses the generated intent builder to pass only the deviceId.
        DeviceMapActivity_.intent(getContext()).deviceId(device.getDeviceId()).start();
    }

    /**
     * (0,0) counts as no position, and either coordinate being non-zero is enough. For example,
     * lat 0.0 with lng 116.4 gives true. Double.compare treats -0.0 as different from 0.0.
     */
    static Boolean hasLocation(AccountDevice device) {
        return Double.compare(device.getLat(), 0.0) != 0 ||
                Double.compare(device.getLng(), 0.0) != 0;
    }

    @Override
    public void showLocation() {
        // clear removes every overlay from the map. Each helper's remove is still called, and the
        // map is emptied so that later showDevices calls create fresh helpers.
        aMap.clear();

        Observable.from(markerHelperMap.values())
                .subscribe(MapMarkerCustomFaceLogoHelper::remove, Throwable::printStackTrace);
        markerHelperMap.clear();
        // Reset so the next showDevices fits the camera again.
        isToMoveCamera = true;
        setupLocation();
    }

    /**
     * devicesStream emits one list holding the current ids. In the join each marker id's window
     * never closes and the list's window closes at once, so every marker id is paired with that
     * list exactly once. For example, markers {A,B} against devices [B,C] remove A, and an empty
     * device list removes every marker.
     */
    private void cleanMarkerNotExist(List<AccountDevice> devices) {
        Observable<List<String>> devicesStream = Observable.from(devices)
                .map(AccountDevice::getDeviceId)
                .toList();

        Set<String> markerDeviceIds = markerHelperMap.keySet();
        // Iterates over an array copy because removing entries while iterating the keySet view
        // would throw ConcurrentModificationException.
        Observable.from(markerDeviceIds.toArray(new String[markerDeviceIds.size()]))
                .join(devicesStream, markerDeviceId -> Observable.never(),
                        deviceIds -> Observable.<List<String>>empty(),
                        (markerDeviceId, currentIds) -> {
                            if (!currentIds.contains(markerDeviceId)) {
                                markerHelperMap.remove(markerDeviceId).remove();
                            }
                            return markerDeviceId;
                        })
                .subscribe();
    }

    /**
     * A named form of the lambda in addOrUpdateMarker that keeps the fragment and the device for
     * openDeviceMap.
     */
    static final class OpenDeviceMap implements MapMarkerCustomFaceLogoHelper.onClickListener {

        private final AllDevicesLocationFragment fragment;
        private final AccountDevice device;

        private OpenDeviceMap(AllDevicesLocationFragment allDevicesLocationFragment, AccountDevice accountDevice) {
            this.fragment = allDevicesLocationFragment;
            this.device = accountDevice;
        }

        public static MapMarkerCustomFaceLogoHelper.onClickListener create(AllDevicesLocationFragment allDevicesLocationFragment,
                AccountDevice accountDevice) {
            return new OpenDeviceMap(allDevicesLocationFragment, accountDevice);
        }

        @Override
        public void onClick() {
            this.fragment.openDeviceMap(device);
        }
    }

    /**
     * A raw Func1 that fixes the marker and casts its argument to the helper type, so any other
     * argument throws ClassCastException.
     */
    static final class IsMarkerClicked implements Func1 {

        private final Marker marker;

        private IsMarkerClicked(Marker marker) {
            this.marker = marker;
        }

        public static Func1 create(Marker marker) {
            return new IsMarkerClicked(marker);
        }

        @Override
        public Object call(Object obj) {
            return AllDevicesLocationFragment.isMarkerClicked(marker, (MapMarkerCustomFaceLogoHelper) obj);
        }
    }

    /**
     * Shares one stateless instance and casts its argument to Throwable before printing.
     */
    static final class PrintError implements Action1 {
        private static final PrintError instance = new PrintError();

        private PrintError() {
        }

        public static Action1 create() {
            return instance;
        }

        @Override
        public void call(Object obj) {
            ((Throwable) obj).printStackTrace();
        }
    }

    /**
     * Casts the emitted value to Long and forwards it to onTimerTick.
     */
    static final class OnTimerTick implements Action1 {
        private final AllDevicesLocationFragment fragment;

        private OnTimerTick(AllDevicesLocationFragment allDevicesLocationFragment) {
            this.fragment = allDevicesLocationFragment;
        }

        public static Action1 create(AllDevicesLocationFragment allDevicesLocationFragment) {
            return new OnTimerTick(allDevicesLocationFragment);
        }

        @Override
        public void call(Object obj) {
            this.fragment.onTimerTick((Long) obj);
        }
    }

    /**
     * Holds the zoom so call can apply it to each helper it receives.
     */
    static final class ApplyZoomLevel implements Action1 {
        private final float zoom;

        private ApplyZoomLevel(float zoom) {
            this.zoom = zoom;
        }

        public static Action1 create(float zoom) {
            return new ApplyZoomLevel(zoom);
        }

        @Override
        public void call(Object obj) {
            AllDevicesLocationFragment.applyZoomLevel(this.zoom, (MapMarkerCustomFaceLogoHelper) obj);
        }
    }

    /**
     * Casts to AccountDevice and forwards it to addOrUpdateMarker.
     */
    static final class AddOrUpdateMarker implements Action1 {
        private final AllDevicesLocationFragment fragment;

        private AddOrUpdateMarker(AllDevicesLocationFragment allDevicesLocationFragment) {
            this.fragment = allDevicesLocationFragment;
        }

        public static Action1 create(AllDevicesLocationFragment allDevicesLocationFragment) {
            return new AddOrUpdateMarker(allDevicesLocationFragment);
        }

        @Override
        public void call(Object obj) {
            this.fragment.addOrUpdateMarker((AccountDevice) obj);
        }
    }

    /**
     * Shares one stateless instance, and the Boolean from hasLocation is returned as Object.
     */
    static final class HasLocation implements Func1 {
        private static final HasLocation instance = new HasLocation();

        private HasLocation() {
        }

        public static Func1 create() {
            return instance;
        }

        @Override
        public Object call(Object obj) {
            return AllDevicesLocationFragment.hasLocation((AccountDevice) obj);
        }
    }

    /**
     * The instance is shared, but each call returns a new builder, so every collect starts from
     * empty bounds.
     */
    static final class NewBoundsBuilder implements Func0 {
        private static final NewBoundsBuilder instance = new NewBoundsBuilder();

        private NewBoundsBuilder() {
        }

        public static Func0 create() {
            return instance;
        }

        @Override
        public Object call() {
            return LatLngBounds.builder();
        }
    }
}
