/*
 * Draws one device on an AMap as two markers made from inflated views, both at the same
 * coordinate: the upper one holds the face logo and the lower one holds the device name and time.
 * Each setter records the request in a Wait field. Once buildMarker has run, the setter compares
 * it with the matching Used field and re-renders only the affected marker icon when they differ.
 * Values set before building are kept and replayed by buildMarker, which also reads latLng, so
 * setLatLng must come first. isMarkerClick routes clicks on either marker to the single listener.
 */
package com.aldetec.gps.view.base;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.aldetec.gps.R;
import com.aldetec.gps.TimeUtils;
import com.aldetec.gps.widget.FontHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 地图Marker辅助类
 */
public class MapMarkerCustomFaceLogoHelper {

    private static final String TAG = "MapMarkerHelper";
    private AMap aMap;
    private LatLng latLng;
    Marker markerAbove;

    View viewAbove;
    private SimpleDraweeView sdvDeviceLogo;
    String faceLogoUrlWait = "";
    String faceLogoUrlUsed = "";

    private Marker markerBottom;
    private View viewBottom;
    private TextView tvDeviceName;
    private TextView tvTime;
    private Context context;
    private float zoomLevelWait;
    private float zoomLevelUsed;
    private boolean isMarkerBuilt;
    private onClickListener onClickListener;

    private String nameWait = "";
    private String nameUsed = "";

    private long timeUsed = 0;
    private long timeWait = 0;

    private MapMarkerCustomFaceLogoHelper() {

    }

    public static MapMarkerCustomFaceLogoHelper create(Context context, AMap aMap) {

        MapMarkerCustomFaceLogoHelper helper = new MapMarkerCustomFaceLogoHelper();
        helper.context = context;
        helper.aMap = aMap;
        return helper;

    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public MapMarkerCustomFaceLogoHelper setZoomLevel(float level) {
        zoomLevelWait = level;
        // The zoom values are compared by bit pattern, and nothing is drawn before buildMarker,
        // which replays the stored value.
        if (isMarkerBuilt && (Float.floatToIntBits(zoomLevelWait) != Float.floatToIntBits(zoomLevelUsed))) {
            float minZoomLevel = aMap.getMinZoomLevel();

            // Requests at or below zoom 5 are raised to 5, which puts a floor under the scale.
            if (zoomLevelWait <= 5) {
                zoomLevelWait = 5;
            }

            float maxZoomLevel = aMap.getMaxZoomLevel();

            zoomLevelUsed = zoomLevelWait;
            // The scale grows linearly from 0 at the map's minimum zoom to 1 at its maximum. For
            // example, with a minimum of 3 and a maximum of 19, zoom 11 gives 1 - 8/16 = 0.5 and
            // zoom 5 gives 1 - 14/16 = 0.125.
            float scale = 1.0f - (maxZoomLevel - zoomLevelUsed) / (maxZoomLevel - minZoomLevel);

            ViewCompat.setScaleX(viewAbove, scale);
            ViewCompat.setScaleY(viewAbove, scale);
            ViewCompat.setPivotX(viewAbove, viewAbove.getWidth() / 2);
            ViewCompat.setPivotY(viewAbove, viewAbove.getHeight());


            ((FrameLayout) viewAbove.getParent()).removeView(viewAbove);
            // The marker shows a bitmap made from the view, so every change to the view needs
            // fromView to render it again; the view is first detached from its FrameLayout parent.
            markerAbove.setIcon(BitmapDescriptorFactory.fromView(viewAbove));

            ViewCompat.setScaleX(viewBottom, scale);
            ViewCompat.setScaleY(viewBottom, scale);
            ViewCompat.setPivotX(viewBottom, viewBottom.getWidth() / 2);
            // The upper view pivots at its bottom centre and the lower one at its top centre, so
            // both halves shrink toward the shared point.
            ViewCompat.setPivotY(viewBottom, 0);


            ((FrameLayout) viewBottom.getParent()).removeView(viewBottom);
            markerBottom.setIcon(BitmapDescriptorFactory.fromView(viewBottom));

        }

        return this;
    }

    public MapMarkerCustomFaceLogoHelper setFaceLogoUrl(String url) {

        //如果网络的删除了,本地的就不删除了
        if (url == null || url.length() <= 0) {
            // A null or empty URL is ignored and the last logo stays, which also turns the replay
            // in buildMarker into a no-op when no URL was ever set.
            return this;
        }

        faceLogoUrlWait = url;
        if (isMarkerBuilt && !faceLogoUrlUsed.equals(faceLogoUrlWait)) {

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {

                        // The upper icon is re-rendered 500 ms after Fresco reports the final
                        // image, on the main thread rather than in this callback.
                        Observable.timer(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tick -> {

                                ((FrameLayout) viewAbove.getParent()).removeView(viewAbove);
                                markerAbove.setIcon(BitmapDescriptorFactory.fromView(viewAbove));
                            });

                        // The Used value changes only after an image has loaded, so while a load
                        // is pending a repeated call with the same URL starts another load.
                        faceLogoUrlUsed = faceLogoUrlWait;

                    }

                })
                .setUri(faceLogoUrlWait)
                .build();

            sdvDeviceLogo.setController(controller);

        }
        return this;
    }

    public MapMarkerCustomFaceLogoHelper setTime(long time) {

        timeWait = time;
        // Because timeUsed starts at 0, a time of 0 given before any other time is not rendered.
        if (isMarkerBuilt && timeWait != timeUsed) {
            timeUsed = timeWait;
            tvTime.setText(TimeUtils.getTime_MM_DD_HH_mmZoneZero2Local(time));
            ((FrameLayout) viewBottom.getParent()).removeView(viewBottom);
            markerBottom.setIcon(BitmapDescriptorFactory.fromView(viewBottom));
        }

        return this;
    }

    public MapMarkerCustomFaceLogoHelper setName(String name) {

        //如果网络的删除了,本地的就不删除了
        if (name == null || name.length() <= 0) {
            return this;
        }

        nameWait = name;
        if (isMarkerBuilt && !nameUsed.equals(nameWait)) {

            nameUsed = nameWait;
            tvDeviceName.setText(name);
            ((FrameLayout) viewBottom.getParent()).removeView(viewBottom);
            markerBottom.setIcon(BitmapDescriptorFactory.fromView(viewBottom));

        }

        return this;

    }

    public MapMarkerCustomFaceLogoHelper setLatLng(double latitude, double longitude) {

        LatLng positionWait = new LatLng(latitude, longitude);
        // Equal positions are skipped, so repeated identical updates do not move the markers;
        // latLng stays null until the first call.
        if (!positionWait.equals(latLng)) {
            // 相同的位置也会刷新一次,这里解决
            latLng = positionWait;

            if (isMarkerBuilt) {
                markerAbove.setPosition(latLng);
                markerBottom.setPosition(latLng);
            }
        }

        return this;
    }

    /**
     * Marker点击事件返回true
     */
    public boolean isMarkerClick(Marker marker) {
        boolean markerClick = false;
        if (onClickListener != null) {
            // Returns true only when a listener is set and the clicked marker is one of the two;
            // the listener runs before the method returns.
            if (markerBottom.equals(marker) || markerAbove.equals(marker)) {
                markerClick = true;
                onClickListener.onClick();
            }
        }
        return markerClick;
    }

    public void buildMarker() {
        if (isMarkerBuilt) {
            return;
        }
        //先上后下
        viewAbove = LayoutInflater.from(context).inflate(R.layout.location_marker_above, null);

        sdvDeviceLogo = (SimpleDraweeView) viewAbove.findViewById(R.id.sdv_device_logo);

        //上部构建
        MarkerOptions markerOptionsAbove = new MarkerOptions();
        // The position comes from the last setLatLng call made before building.
        markerOptionsAbove.position(latLng);
        markerOptionsAbove.icon(BitmapDescriptorFactory.fromView(viewAbove));
        markerAbove = aMap.addMarker(markerOptionsAbove);


        //先上后下
        viewBottom = LayoutInflater.from(context).inflate(R.layout.location_marker_bottom, null);

        FontHelper.applyFont(viewBottom);

        tvDeviceName = (TextView) viewBottom.findViewById(R.id.tv_device_name);
        tvTime = (TextView) viewBottom.findViewById(R.id.tv_time);

        //下部构建
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // With the anchor at its top centre, the lower marker hangs directly below the point.
        markerOptions.anchor(0.5f, 0);


        markerOptions.icon(BitmapDescriptorFactory.fromView(viewBottom));

        markerBottom = aMap.addMarker(markerOptions);

        isMarkerBuilt = true;

        // Replays the values stored before building; each setter now sees isMarkerBuilt and
        // applies whatever differs from its Used value.
        setFaceLogoUrl(faceLogoUrlWait);
        setName(nameWait);
        setZoomLevel(zoomLevelWait);
        setTime(timeWait);

    }

    public void remove() {
        // Removes both markers from the map when they were built; before buildMarker this does
        // nothing.
        if (isMarkerBuilt) {
            markerAbove.remove();
            markerBottom.remove();
        }
    }

    public interface onClickListener {
        void onClick();
    }

}
