/*
 * Keeps a vertical list of device rows in a LinearLayout in step with the latest device list,
 * reusing one ViewHolder per device id across calls. showItemViews drops rows whose ids are gone,
 * inflates rows for new ids and rebinds every row's text, icons and click targets. Each ViewHolder
 * owns Rx subjects. Its logo URL feeds the image view, and its position drives a reverse-geocode
 * lookup for the address line. That position, combined with the shared phone position stream, also
 * yields the distance text. Removing a row signals its stop subject, which ends those
 * subscriptions, and detaches its view.
 */
package com.aldetec.gps.view.main.devicelist;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldetec.gps.R;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.device.edit.DeviceEditActivity;
import com.aldetec.gps.view.device.map.DeviceMapActivity_;
import com.aldetec.gps.widget.FontHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class DeviceListItemShowHelper {

    private static final String TAG = "D.L.I.S.Helper";
    private Context context;
    /**
     * Set only through create; the implicit no-arg constructor leaves this and context null, so
     * create must be used.
     */
    private LinearLayout llParent = null;
    /**
     * Keyed by device id; each entry's view is a child of llParent until remove() is called on it.
     */
    private Map<String, ViewHolder> viewHolderMap = new HashMap<>();
    /**
     * A BehaviorSubject, so a row created after setPhoneLatLng still gets the last phone position
     * as soon as its combineLatest subscribes.
     */
    private BehaviorSubject<LatLng> phoneLatLngStream = BehaviorSubject.create();

    /**
     * Takes the context from the parent layout, so llParent must not be null.
     */
    public static DeviceListItemShowHelper create(LinearLayout llParent){
        DeviceListItemShowHelper showHelper = new DeviceListItemShowHelper();
        showHelper.llParent = llParent;
        showHelper.context = llParent.getContext();
        return showHelper;
    }

    /**
     * Feeds every live row's distance pipeline. A null position is filtered out by each row and
     * does not clear the distances already shown, and an equal repeat is dropped by
     * distinctUntilChanged.
     */
    public void setPhoneLatLng(LatLng latLng){
        phoneLatLngStream.onNext(latLng);
    }

    /**
     * Removes rows whose id no longer appears in deviceList. For example, rows for A, B and C and
     * a list of A and C remove B only. Membership is checked with a list scan per shown row.
     */
    private void cleanMarkerNotExist(List<AccountDevice> deviceList){
        // toBlocking returns at once here because Observable.from over a list emits synchronously.
        List<String> deviceIds = Observable.from(deviceList)
                .map(AccountDevice::getDeviceId)
                .toList().toBlocking().first();

        Set<String> shownDeviceIds = viewHolderMap.keySet();
        // Copies the key set into an array first because the loop removes from viewHolderMap.
        // Iterating the live key set while removing would throw ConcurrentModificationException.
        Observable.from(shownDeviceIds.toArray(new String[shownDeviceIds.size()]))
                .filter(deviceId -> !deviceIds.contains(deviceId))
                .doOnNext(deviceId -> {
                    ViewHolder viewHolder = viewHolderMap.remove(deviceId);
                    viewHolder.remove();
                })
                .subscribe();
    }

    /**
     * Must run on the main thread since it inflates and adds views directly. New rows are appended
     * at the end, and rows kept from an earlier call stay where they are, so on-screen order
     * follows first appearance rather than deviceList order. A duplicate id reuses the same row,
     * and the later entry's values win.
     */
    public void showItemViews(List<AccountDevice> deviceList){
        if(deviceList.size() == 0){
            // An empty list hides the container and tears down every row, which also stops their
            // subscriptions; cleanMarkerNotExist then finds nothing left.
            llParent.removeAllViews();
            llParent.setVisibility(View.GONE);
            Set<String> shownDeviceIds = viewHolderMap.keySet();
            Observable.from(shownDeviceIds.toArray(new String[shownDeviceIds.size()]))
                    .doOnNext(deviceId -> {
                        ViewHolder viewHolder = viewHolderMap.remove(deviceId);
                        viewHolder.remove();
                    })
                    .subscribe();
        }else{
            llParent.setVisibility(View.VISIBLE);
        }

        // For a non-empty list, this is the step that removes stale rows before the remaining ones
        // are updated.
        cleanMarkerNotExist(deviceList);

        Observable.from(deviceList)
                .doOnNext(accountDevice -> {
                    ViewHolder viewHolder = viewHolderMap.get(accountDevice.getDeviceId());
                    if(viewHolder == null){
                        // Inflated with attachToRoot false, so the explicit full-width,
                        // wrap-content params below are the ones used when adding.
                        View view = LayoutInflater.from(context).inflate(R.layout.main_device_list_item, llParent, false);
                        viewHolder = new ViewHolder(view);
                        viewHolderMap.put(accountDevice.getDeviceId(), viewHolder);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
                        llParent.addView(view, lp);
                    }
                    // Logo and position go through the row's streams, which skip nulls and
                    // unchanged values. Rebinding the same device therefore does not reload the
                    // image or repeat the address lookup.
                    viewHolder.setFaceLogoUrl(accountDevice.getFaceLogo());
                    viewHolder.setLatLng(new LatLng(accountDevice.getLat(), accountDevice.getLng()));
                    viewHolder.tvDeviceName.setText(accountDevice.getDeviceName());
                    viewHolder.ivSignalLevel.setImageResource(getImageSignal(accountDevice.getSignalLevel()));
                    viewHolder.ivBatteryLevel.setImageResource(getImageBattery(accountDevice.getChargePercentage()));
                    viewHolder.ivFreq.setImageResource(getImageFreq(accountDevice.getFreqModel()));
                    viewHolder.ivSafeArea.setImageResource(getImageSafeArea(accountDevice.getHasArea()));
                    viewHolder.ivOnline.setImageResource(getImageOnline(accountDevice.getOnline()));

                    // Listeners are replaced on every call, so clicks use the latest AccountDevice
                    // for this id. Tapping the row opens the map screen, and tapping the logo
                    // opens the edit screen with 0 as the third argument.
                    viewHolder.view.setOnClickListener(v -> DeviceMapActivity_.intent(context).deviceId(accountDevice.getDeviceId()).start());
                    viewHolder.sdvDeviceLogo.setOnClickListener(v -> DeviceEditActivity.start(context, accountDevice, 0));
                })
                .subscribe();
    }

    /**
     * Only 1 shows the online icon; 0 and any other code show the offline icon.
     */
    private int getImageOnline(int status){
        int imgId = R.drawable.main_device_list_item_line_online;
        if(status == 1){
            imgId = R.drawable.main_device_list_item_line_online;
        }else {
            imgId = R.drawable.main_device_list_item_line_offline;
        }
        return imgId;
    }

    /**
     * Only 1 shows the safe-area icon; every other value shows the no-area icon.
     */
    private int getImageSafeArea(int status){
        int imgId = R.drawable.main_device_list_item_safe_area;
        if(status == 1){
            imgId = R.drawable.main_device_list_item_safe_area;
        }else {
            imgId = R.drawable.main_device_list_item_safe_area_no;
        }
        return imgId;
    }

    /**
     * Codes 1 to 4 map to the 1m, 10m, 1h and 12h icons; any other code falls back to 10m, the
     * same as 2.
     */
    private int getImageFreq(int status){
        int imgId = R.drawable.main_device_list_item_freq_10m;
        switch (status){
            case 1:
                imgId = R.drawable.main_device_list_item_freq_1m;
                break;
            case 2:
                imgId = R.drawable.main_device_list_item_freq_10m;
                break;
            case 3:
                imgId = R.drawable.main_device_list_item_freq_1h;
                break;
            case 4:
                imgId = R.drawable.main_device_list_item_freq_12h;
                break;
        }
        return imgId;
    }

    /**
     * Levels 1 to 5 pick the matching icon; an out-of-range level such as 0 or 6 shows the level 5
     * icon.
     */
    private int getImageSignal(int level) {
        int imgId = R.drawable.main_device_list_item_signal_5;
        switch (level){
            case 1:
                imgId = R.drawable.main_device_list_item_signal_1;
                break;
            case 2:
                imgId = R.drawable.main_device_list_item_signal_2;
                break;
            case 3:
                imgId = R.drawable.main_device_list_item_signal_3;
                break;
            case 4:
                imgId = R.drawable.main_device_list_item_signal_4;
                break;
            case 5:
                imgId = R.drawable.main_device_list_item_signal_5;
                break;
        }
        return imgId;
    }

    /**
     * Buckets of width 20: 45 gives battery_3, 20 gives battery_2, and 80 or above gives
     * battery_5. Anything under 20, negatives included, gives battery_1.
     */
    private int getImageBattery(int battery){
        int imgId = R.drawable.main_device_list_item_battery_1;
        if(battery < 20){
            imgId = R.drawable.main_device_list_item_battery_1;
        }else if(battery < 40 && battery >= 20){
            imgId = R.drawable.main_device_list_item_battery_2;
        }else if(battery < 60 && battery >= 40){
            imgId = R.drawable.main_device_list_item_battery_3;
        }else if(battery < 80 && battery >= 60){
            imgId = R.drawable.main_device_list_item_battery_4;
        }else {
            imgId = R.drawable.main_device_list_item_battery_5;
        }
        return imgId;
    }

    /**
     * Used as the filter predicate that drops null positions before distinctUntilChanged and the
     * address and distance work.
     */
    static Boolean hasLatLng(LatLng latLng) {
        return latLng != null;
    }

    /**
     * Converts the map LatLng into the search API's point type. latLng must not be null, which the
     * preceding hasLatLng filter ensures.
     */
    static LatLonPoint toLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * An inner class so it can read the owning helper's context and phone stream. Its three
     * pipelines are set up once in the constructor, and all of them end when stopStream emits.
     */
    class ViewHolder{
        private View view;
        protected SimpleDraweeView sdvDeviceLogo;
        protected TextView tvDeviceName;
        protected TextView tvDistance;
        protected ImageView ivSignalLevel;
        protected ImageView ivBatteryLevel;
        protected ImageView ivFreq;
        protected ImageView ivSafeArea;
        protected TextView tvAddress;
        protected ImageView ivOnline;
        private GeocodeSearch geocoderSearch;
        /**
         * Holds the latest device position; the address and distance pipelines both subscribe to
         * it.
         */
        private BehaviorSubject<LatLng> deviceLatLngStream = BehaviorSubject.create();
        /**
         * A PublishSubject is enough because initAllStream subscribes in the constructor, before
         * setFaceLogoUrl can be called.
         */
        private PublishSubject<String> faceLogoStream = PublishSubject.create();
        /**
         * Emitting any value here completes every takeUntil pipeline of this row.
         */
        private PublishSubject<Void> stopStream = PublishSubject.create();

        public ViewHolder(View view) {
            this.view = view;
            FontHelper.applyFont(view);
            assignViews();
            // One geocoder per row, so each row's listener writes only its own address view.
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                    String address = null;
                    // Only rCode 0 is treated as success. Any other code, or a result lacking a
                    // formatted address, shows the error string.
                    if(rCode == 0){
                        if(result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null){
                            String addressName = result.getRegeocodeAddress().getFormatAddress();
                            // Addresses that already end with the suffix 附近 use format 2 and all
                            // others use format 1, so the two string resources can word the result
                            // differently.
                            if(addressName.endsWith("附近")){
                                address = context.getString(R.string.address_format_2, addressName);
                            }else {
                                address = context.getString(R.string.address_format_1, addressName);
                            }
                            Log.i(TAG, String.format("Address:%s", address));
                            tvAddress.setText(address);
                        }else{
                            tvAddress.setText(R.string.address_obtain_error);
                        }
                    }else {
                        tvAddress.setText(R.string.address_obtain_error);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {

                }
            });

            initAllStream();
        }

        private void assignViews(){
            sdvDeviceLogo = (SimpleDraweeView) view.findViewById(R.id.sdv_device_logo);
            tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            ivSignalLevel = (ImageView) view.findViewById(R.id.iv_signal_level);
            ivBatteryLevel = (ImageView) view.findViewById(R.id.iv_battery_level);
            ivFreq = (ImageView) view.findViewById(R.id.iv_freq);
            ivSafeArea = (ImageView) view.findViewById(R.id.iv_safe_area);
            ivOnline = (ImageView) view.findViewById(R.id.iv_online);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }

        private void initAllStream(){
            // Null or empty URLs are skipped, and a repeat of the same URL does not reload the
            // image. Errors are only printed.
            faceLogoStream.filter(s -> s != null && !s.isEmpty())
                    .distinctUntilChanged()
                    .takeUntil(stopStream)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(faceLogo -> {
                        Uri uri = Uri.parse(faceLogo);
                        sdvDeviceLogo.setImageURI(uri);
                    }, throwable -> {
                        throwable.printStackTrace();
                    });

            // Shared by the address and distance pipelines; each subscription gets its own filter
            // and distinct step on the subject.
            Observable<LatLng> latLngObservable = deviceLatLngStream.filter(DeviceListItemShowHelper::hasLatLng)
                    .distinctUntilChanged();

            // There is no observeOn here, so the lookup starts on whichever thread calls
            // setLatLng. The result arrives through the geocode listener set in the constructor.
            latLngObservable.map(DeviceListItemShowHelper::toLatLonPoint)
                    .takeUntil(stopStream)
                    .subscribe(this::searchAddress);

            // combines phone and device positions into their distance in metres
            Observable.combineLatest(
                    phoneLatLngStream
                            .filter(DeviceListItemShowHelper::hasLatLng)
                            .distinctUntilChanged(),
                    latLngObservable,
                    (Func2<LatLng, LatLng, Float>) LineDistance.create())
                    .subscribeOn(Schedulers.io())
                    .takeUntil(stopStream)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showDistance, throwable -> {
                        // The distance pipeline emits only once both phone and device have a
                        // non-null position, then recalculates whenever either changes. An error
                        // is printed and ends that pipeline.
                        throwable.printStackTrace();
                    });
        }

        /**
         * Starts an asynchronous reverse-geocode with radius 50 and AMAP coordinates. The answer
         * is delivered to onRegeocodeSearched, not returned here.
         */
        void searchAddress(LatLonPoint point) {
            RegeocodeQuery query = new RegeocodeQuery(point, 50,
                    GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }

        /**
         * Above 1000 metres it shows whole kilometres, truncated, so 2500 gives 2. Exactly 1000
         * stays in metres as 1000, and 999.9 shows 999.
         */
        void showDistance(Float distance) {
            if(distance > 1000F){
                tvDistance.setText(context.getString(R.string.distance_km, Float.valueOf(distance/1000).intValue()));
            }else {
                tvDistance.setText(context.getString(R.string.distance_m, distance.intValue()));
            }
        }

        public void setFaceLogoUrl(String url){
            faceLogoStream.onNext(url);
        }

        public void setLatLng(LatLng latLng){
            deviceLatLngStream.onNext(latLng);
        }

        /**
         * Stops the row's streams before detaching, so later logo, position or distance updates no
         * longer reach the detached view. A view without a parent is left as it is, and the caller
         * removes the map entry.
         */
        public void remove(){
            stopStream.onNext(null);
            ViewParent parent = view.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(view);
            }
        }
    }

    /**
     * A singleton Func1 wrapper around hasLatLng using raw types; an argument that is not a LatLng
     * throws ClassCastException.
     */
    static final class HasLatLng implements Func1 {
        private static final HasLatLng instance = new HasLatLng();

        private HasLatLng() {
        }

        public static Func1 create() {
            return instance;
        }

        @Override
        public Object call(Object item) {
            return DeviceListItemShowHelper.hasLatLng((LatLng) item);
        }
    }

    /**
     * The same singleton wrapper pattern, delegating to toLatLonPoint.
     */
    static final class ToLatLonPoint implements Func1 {
        private static final ToLatLonPoint instance = new ToLatLonPoint();

        private ToLatLonPoint() {
        }

        public static Func1 create() {
            return instance;
        }

        @Override
        public Object call(Object item) {
            return DeviceListItemShowHelper.toLatLonPoint((LatLng) item);
        }
    }

    /**
     * An Action1 bound to one ViewHolder that forwards each LatLonPoint to its searchAddress. A
     * new instance is made per holder because it keeps that reference.
     */
    static final class SearchAddress implements Action1 {
        private final DeviceListItemShowHelper.ViewHolder holder;

        private SearchAddress(DeviceListItemShowHelper.ViewHolder holder) {
            this.holder = holder;
        }

        public static Action1 create(DeviceListItemShowHelper.ViewHolder holder) {
            return new SearchAddress(holder);
        }

        @Override
        public void call(Object item) {
            holder.searchAddress((LatLonPoint) item);
        }
    }

    /**
     * A singleton Func2 that the distance pipeline casts to typed form. It returns AMapUtils'
     * straight-line distance between the two points as a Float.
     */
    static final class LineDistance implements Func2 {
        private static final LineDistance instance = new LineDistance();

        private LineDistance() {
        }

        public static Func2 create() {
            return instance;
        }

        @Override
        public Object call(Object t1, Object t2) {
            return AMapUtils.calculateLineDistance((LatLng) t1, (LatLng) t2);
        }
    }

    /**
     * An Action1 bound to one ViewHolder that forwards a Float distance to its showDistance; a
     * non-Float argument throws ClassCastException.
     */
    static final class ShowDistance implements Action1 {
        private final DeviceListItemShowHelper.ViewHolder holder;

        private ShowDistance(DeviceListItemShowHelper.ViewHolder holder) {
            this.holder = holder;
        }

        public static Action1 create(DeviceListItemShowHelper.ViewHolder holder) {
            return new ShowDistance(holder);
        }

        @Override
        public void call(Object item) {
            holder.showDistance((Float) item);
        }
    }
}
