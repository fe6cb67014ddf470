/*
 * Shows one device's recorded track for a single calendar day on an AMap 2D map, with day
 * navigation through previous/next buttons and a date picker. Day changes go to the presenter,
 * which answers through showTracks or showEmpty; the loaded list is kept in trackInfos and redrawn
 * from scratch whenever the integer zoom level settles. A redraw draws a dotted polyline through
 * every point, start and end markers, and route markers thinned by comparing neighbouring samples,
 * then fits the camera once per newly loaded track. Rx subjects turn camera moves and button
 * clicks into streams that wait for 500 ms of quiet and are bound to the activity lifecycle.
 */
package com.aldetec.gps.view.device.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.aldetec.gps.R;
import com.aldetec.gps.TimeUtils;
import com.aldetec.gps.model.TrackInfo;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.widget.FontHelper;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

@EActivity
public class DeviceTrackActivity extends BaseActivity implements IDeviceTrackView {
    private static final String TAG = "DeviceTrackActivity";
    @ViewById
    protected MapView mapView;
    @ViewById
    protected ImageView ivLeft;
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected RelativeLayout rlContainer;
    @ViewById
    protected TextView tvDay;
    @ViewById
    protected Button btnDayPrev;
    @ViewById
    protected Button btnDayNext;

    protected AMap aMap;

    @Extra
    protected String deviceId;

    private DeviceTrackPresenter deviceTrackPresenter;
    /**
     * Stays true until the first showTracks and again after showEmpty; while true, initZoomStream
     * drops every zoom event, so nothing is redrawn.
     */
    private boolean isEmpty = true;
    private List<TrackInfo> trackInfos;
    /**
     * Fed by both camera callbacks in onCreate and consumed only by initZoomStream.
     */
    private PublishSubject<Float> zoomStream = PublishSubject.create();
    /**
     * Fed only by the previous/next buttons; a day picked in the popup bypasses this stream and
     * requests at once.
     */
    private PublishSubject<Long> dayStream = PublishSubject.create();
    private DatePickerPopup datePickerPopup;
    private Calendar calendar;
    /**
     * Set by showTracks and cleared after the first camera fit, so later zoom-driven redraws leave
     * the camera where the user put it.
     */
    private boolean isMoveCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_track_activity);
        // Looked up directly so that the MapView's own onCreate gets savedInstanceState right
        // after the layout is set, before getMap is called.
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
        deviceTrackPresenter = new DeviceTrackPresenter(this, this);
        // The callback reads the calendar field when it fires, so assigning calendar a few lines
        // later is enough; picking the day already shown does nothing.
        datePickerPopup = new DatePickerPopup(this, milliseconds -> {
            if (!TimeUtils.isSameDay(calendar, milliseconds)) {
                calendar.setTimeInMillis(milliseconds);
                if (TimeUtils.isToday(calendar.getTimeInMillis())) {
                    tvDay.setText(R.string.today);
                    // Next is disabled on today so the buttons cannot step into days after today.
                    btnDayNext.setEnabled(false);
                } else {
                    tvDay.setText(TimeUtils.getTimeYYYY_MM_DD(calendar.getTimeInMillis()));
                    btnDayNext.setEnabled(true);
                }
                aMap.clear();
                deviceTrackPresenter.reqTrack(deviceId, calendar.getTimeInMillis());
            }
        });
        calendar = Calendar.getInstance();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomStream.onNext(cameraPosition.zoom);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoomStream.onNext(cameraPosition.zoom);
            }
        });

        // The first request uses the calendar just created, so the screen opens on today's track.
        deviceTrackPresenter.reqTrack(deviceId, calendar.getTimeInMillis());
        initDayStream();
        initZoomStream();
    }

    @AfterViews
    protected void afterViews() {
        tvTitle.setText(R.string.history_track);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Click(R.id.iv_left)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.ll_day)
    protected void onLlDayClick() {
        // Preselects the day currently shown before the popup opens.
        datePickerPopup.setTime(calendar.getTimeInMillis());
        datePickerPopup.showAtBottom(rlContainer);
    }

    @Click(R.id.btn_day_prev)
    protected void onBtnDayPrevClick() {
        addOrSubDay(-1);
    }

    @Click(R.id.btn_day_next)
    protected void onBtnDayNextClick() {
        addOrSubDay(1);
    }

    /**
     * Example: if today is shown, a value of -1 moves to yesterday, shows its date and enables
     * Next; a value of +1 back onto today shows the today label and disables Next again.
     */
    private void addOrSubDay(int value) {
        calendar.add(Calendar.DAY_OF_MONTH, value);
        if (TimeUtils.isToday(calendar.getTimeInMillis())) {
            tvDay.setText(R.string.today);
            btnDayNext.setEnabled(false);
        } else {
            tvDay.setText(TimeUtils.getTimeYYYY_MM_DD(calendar.getTimeInMillis()));
            btnDayNext.setEnabled(true);
        }
        // The old track disappears at once, while the request itself waits in dayStream; three
        // quick Prev clicks give one request, for three days back.
        aMap.clear();
        dayStream.onNext(calendar.getTimeInMillis());
    }

    private void initDayStream() {
        Observable<Long> dayObservable = dayStream.share();
        // share() lets the sampled stream and its debounce trigger use one upstream subscription,
        // so each click is seen once by both.
        dayObservable
                .sample(dayObservable.debounce(500, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(dayMillis -> {
                    aMap.clear();
                    deviceTrackPresenter.reqTrack(deviceId, dayMillis);
                }, throwable -> throwable.printStackTrace());
    }

    private void initZoomStream() {
        Observable<Float> zoomObservable = zoomStream.share();
        // Example: zoom events 15.2, 15.8, 16.4 in quick succession become 15, 15, 16, then 15, 16
        // after distinctUntilChanged, and only 16 reaches onZoomSettled after 500 ms without a new
        // level.
        zoomObservable
                .filter(zoom -> !isEmpty)
                .map(new ToZoomLevel())
                .distinctUntilChanged()
                .publish(new SampleSettled())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new OnZoomSettled(this), new PrintError());
    }

    // Emits the latest value once the stream has been quiet for 500 ms
    static Observable sampleSettled(Observable zoomObservable) {
        // Example: values at 0, 100 and 200 ms with nothing afterwards make debounce fire at 700
        // ms, and sample then emits the value from 200 ms.
        return zoomObservable.sample(zoomObservable.debounce(500L, TimeUnit.MILLISECONDS));
    }

    /**
     * The zoom value is not used; a settled level only triggers a redraw, because each sample
     * holds a screen position that depends on the zoom.
     */
    final void onZoomSettled(Integer zoom) {
        reshowTracks();
    }

    private void reshowTracks() {
        aMap.clear();
        // trackInfos is null before the first load and after showEmpty, and the map is then simply
        // left cleared.
        if (trackInfos != null) {
            // The projection is read once per redraw, so every sample is placed with the same zoom
            // and camera.
            Projection projection = aMap.getProjection();
            Observable<MarkerSample> markerSampleObservable = Observable.from(trackInfos)
                    .map(new ToMarkerSample(projection));

            final PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(getResources().getColor(R.color.device_trace_path_color));// 折线颜色
            polylineOptions.setDottedLine(true);
            polylineOptions.width(getResources().getDimensionPixelSize(R.dimen.device_trace_path_width));// 折线宽度

            // 去除重复的点
            final BehaviorSubject<MarkerSample> lastShownSample = BehaviorSubject.create((MarkerSample) null);
            // Example for points A, B, C, D: all four go into the polyline, skipLast drops D,
            // zipping keeps only samples unequal to the last one kept, skip(1) drops A, and the
            // survivors among B and C get route markers; A gets the start icon and D the end icon.
            markerSampleObservable
                    .doOnNext(markerSample -> polylineOptions.add(markerSample.latLng))
                    .skipLast(1)
                    .zipWith(lastShownSample, (markerSample, selectedMarkerSample) -> {
                        MarkerSample result = selectedMarkerSample;
                        if (selectedMarkerSample == null || !markerSample.equals(selectedMarkerSample)) {
                            lastShownSample.onNext(markerSample);
                            result = markerSample;
                        } else
                            lastShownSample.onNext(selectedMarkerSample);
                        return result;
                    })
                    .distinctUntilChanged()
                    .skip(1)
                    .doOnNext(markerSample -> addMarker(markerSample, R.drawable.device_gps_route, 0))
                    .startWith(
                            markerSampleObservable
                                    .first()
                                    .doOnNext(markerSample -> addMarker(markerSample, R.drawable.device_gps_start, 1))
                    )
                    .concatWith(
                            markerSampleObservable
                                    .last()
                                    .doOnNext(markerSample -> addMarker(markerSample, R.drawable.device_gps_end, 2))
                    )
                    .map(markerSample -> markerSample.latLng)
                    .collect(() -> LatLngBounds.builder(), LatLngBounds.Builder::include)
                    .compose(this.<LatLngBounds.Builder>bindUntilEvent(ActivityEvent.STOP))
                    .subscribe(builder -> {
                        // Only the first redraw after showTracks fits the camera to the collected
                        // bounds, with a 15 pixel padding.
                        if (isMoveCamera) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));// 移动地图
                            isMoveCamera = false;
                        }
                        // Added only after collect finishes, by which time the doOnNext on the
                        // main chain has put every point into polylineOptions.
                        aMap.addPolyline(polylineOptions);
                    });
        }
    }

    static MarkerSample toMarkerSample(Projection projection, TrackInfo trackInfo) {
        // Builds the sample from the point's time, position and current screen location; the 64 is
        // passed unchanged.
        return new MarkerSample(trackInfo.time, trackInfo.latLng, projection.toScreenLocation(trackInfo.latLng), 64);
    }

    @Override
    public void showTracks(List<TrackInfo> tracks) {
        // A new track resets isMoveCamera so that the coming redraw fits the camera to it.
        isEmpty = false;
        trackInfos = tracks;
        isMoveCamera = true;
        reshowTracks();
    }

    @Override
    public void showEmpty(long milliseconds) {
        // Clearing trackInfos keeps a later redraw from bringing back the previous day's track.
        isEmpty = true;
        trackInfos = null;
        aMap.clear();
        String msg = getResources().getString(R.string.track_empty_info, TimeUtils.getTimeYYYY_MM_DD(milliseconds));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Places two markers at the same position, the given icon and a view showing the sample's time
     * formatted by TimeUtils, so every drawn point is labelled.
     */
    private void addMarker(MarkerSample markerSample, int markerIconId, int zIndex) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory.fromResource(markerIconId));
        markerOption.position(markerSample.latLng);
        Marker passedMarker = aMap.addMarker(markerOption);

        View markerTime = LayoutInflater.from(this).inflate(R.layout.device_track_marker_time, null);
        FontHelper.applyFont(markerTime);
        TextView tvTime = (TextView) markerTime.findViewById(R.id.tv_time);
        tvTime.setText(TimeUtils.getTime_HH_mmZoneZero2Local(markerSample.time));

        MarkerOptions timeMarkerOptions = new MarkerOptions();
        timeMarkerOptions.position(markerSample.latLng);
        // Anchoring at top centre hangs the time label just below the point.
        timeMarkerOptions.anchor(0.5f, 0);
        timeMarkerOptions.icon(BitmapDescriptorFactory.fromView(markerTime));
        Marker timeMarker = aMap.addMarker(timeMarkerOptions);
        // A zIndex of 0 leaves route markers at the map default, while start (1) and end (2) are
        // raised so they draw above route markers.
        if (zIndex != 0) {
            passedMarker.setZIndex(zIndex);
            timeMarker.setZIndex(zIndex);
        }
    }

    /**
     * Truncates the float zoom toward zero, so 15.9 becomes 15, making fractional camera changes
     * within one level equal for distinctUntilChanged.
     */
    static final class ToZoomLevel implements Func1 {

        ToZoomLevel() {
        }

        public Object call(Object obj) {
            return Integer.valueOf(((Float) obj).intValue());
        }
    }

    /**
     * Used with publish so that sampleSettled receives one shared upstream for both sample and
     * debounce.
     */
    static final class SampleSettled implements Func1 {

        SampleSettled() {
        }

        public Object call(Object obj) {
            return DeviceTrackActivity.sampleSettled((Observable) obj);
        }
    }

    /**
     * Holds the activity so that each settled zoom level calls back into onZoomSettled on the main
     * thread.
     */
    static final class OnZoomSettled implements Action1 {
        private final DeviceTrackActivity activity;

        OnZoomSettled(DeviceTrackActivity deviceTrackActivity) {
            this.activity = deviceTrackActivity;
        }

        public void call(Object obj) {
            this.activity.onZoomSettled((Integer) obj);
        }
    }

    /**
     * Error handler for the zoom stream; it prints the stack trace.
     */
    static final class PrintError implements Action1 {

        PrintError() {
        }

        public void call(Object obj) {
            ((Throwable) obj).printStackTrace();
        }
    }

    /**
     * Carries the projection captured in reshowTracks so that every TrackInfo in one redraw is
     * converted with the same one.
     */
    static final class ToMarkerSample implements Func1 {
        private final Projection projection;

        ToMarkerSample(Projection projection) {
            this.projection = projection;
        }

        public Object call(Object obj) {
            return DeviceTrackActivity.toMarkerSample(this.projection, (TrackInfo) obj);
        }
    }
}
