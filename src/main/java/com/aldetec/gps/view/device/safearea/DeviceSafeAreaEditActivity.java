/*
 * Screen for adding or editing one circular safe area of a device. Extras seed the area id, name,
 * center and radius, and a null area id selects add mode. Tapping the map moves the center and
 * editing the radius redraws the circle. Submit and delete go to the presenter, which receives
 * this activity as its view; the getters below expose the current form values, and each success
 * callback closes the screen.
 */
package com.aldetec.gps.view.device.safearea;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.db.dao.AccountDeviceDao;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.base.BaseTextWatcher;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 添加/修改安全区域: 名称, 中心(点击地图选择), 半径
 */
@EActivity
public class DeviceSafeAreaEditActivity extends BaseActivity implements IDeviceSafeEditView {

    /**
     * Initial radius for a new area, passed to the map circle, which measures its radius in
     * meters.
     */
    private static final int DEFAULT_RADIUS = 500;

    @Extra
    protected String deviceId;
    @Extra
    protected String areaId;
    @Extra
    protected String name;
    /**
     * Seeded from the extras but overwritten by map taps, so getLat and getLng always return the
     * latest chosen center.
     */
    @Extra
    protected double lat;
    @Extra
    protected double lng;
    @Extra
    protected int radius;

    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected EditText etAreaName;
    @ViewById
    protected EditText etRadius;
    @ViewById(R.id.btn_delete)
    protected Button btnDelete;

    private MapView mapView;
    private AMap aMap;
    private DeviceSafeAreaEditPresenter safeEditPresenter;

    /**
     * Add mode passes no areaId or name. The center starts at the device's stored position, or at
     * 0,0 when the device is not in the local table.
     */
    public static void startAdd(Context context, String deviceId) {
        // 默认以设备的位置为中心
        AccountDevice device = AccountDeviceDao.getInstance(context).getAccountDevice(deviceId);
        DeviceSafeAreaEditActivity_.intent(context)
                .deviceId(deviceId)
                .lat(device == null ? 0 : device.getLat())
                .lng(device == null ? 0 : device.getLng())
                .radius(DEFAULT_RADIUS)
                .start();
    }

    public static void startModify(Context context, String deviceId, String areaId, String name, double lat, double lng, int radius) {
        DeviceSafeAreaEditActivity_.intent(context)
                .deviceId(deviceId)
                .areaId(areaId)
                .name(name)
                .lat(lat)
                .lng(lng)
                .radius(radius)
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_safe_area_edit_activity);
        mapView = (MapView) findViewById(R.id.mapView);
        // The map view has to receive the activity's lifecycle calls; this call and the ones in
        // onResume, onPause and onDestroy forward them.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(latLng -> {
            lat = latLng.latitude;
            lng = latLng.longitude;
            showArea();
        });
        // Centers the camera on the starting point at zoom level 15 before the first draw.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        showArea();
        safeEditPresenter = new DeviceSafeAreaEditPresenter(this, this);
    }

    @AfterViews
    protected void afterViews() {
        // In add mode the delete button is hidden because no saved area exists yet. In edit mode
        // the saved name is filled in.
        if (areaId == null) {
            tvTitle.setText(R.string.safe_area_add);
            btnDelete.setVisibility(View.GONE);
        } else {
            tvTitle.setText(R.string.safe_area_modify);
            etAreaName.setText(name);
        }
        etRadius.setText(String.valueOf(radius));
        // The listener is added after the initial text is set, so filling the field does not
        // trigger a redraw. Later edits redraw the circle with the new radius.
        etRadius.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showArea();
            }
        });
    }

    /**
     * Clearing first keeps exactly one marker and one circle on the map. The radius is read from
     * the text field rather than the extra, so changing 500 to 1200 draws a 1200 meter circle.
     */
    private void showArea() {
        LatLng center = new LatLng(lat, lng);
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(center));
        aMap.addCircle(new CircleOptions().center(center).radius(getRadius())
                .fillColor(getResources().getColor(R.color.location_radius)).strokeWidth(0));
    }

    @Click(R.id.ivLeft)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.btn_submit)
    protected void onBtnSubmitClick() {
        // The mode set at launch picks the call: a null areaId adds a new area, otherwise that
        // area is modified.
        if (areaId == null) {
            safeEditPresenter.add(deviceId);
        } else {
            safeEditPresenter.modify(deviceId, areaId);
        }
    }

    @Click(R.id.btn_delete)
    protected void onBtnDeleteClick() {
        safeEditPresenter.del(deviceId, areaId);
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
        // Returns false so the back key keeps its default behavior.
        return false;
    }

    @Override
    public void onDeleteSuccess() {
        finish();
    }

    @Override
    public void onModifySuccess() {
        finish();
    }

    @Override
    public void onAddSuccess() {
        finish();
    }

    @Override
    public String getName() {
        // Trimmed so that leading and trailing spaces are dropped from the name.
        return etAreaName.getText().toString().trim();
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public int getRadius() {
        // Empty, non-numeric or out-of-int-range text yields 0; for example, "" or "12a" gives a
        // zero radius. A negative number such as "-5" is returned as is.
        try {
            return Integer.parseInt(etRadius.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void showMsg(String msg) {
    }

    @Override
    public void showMsg(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }
}
