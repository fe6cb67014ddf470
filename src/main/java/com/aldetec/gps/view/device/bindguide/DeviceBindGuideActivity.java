/*
 * Guides the user through binding a device. A button opens a QR scanner, and the scanned serial
 * goes to the presenter for a server check. When the presenter calls onDeviceCanBind, the serial
 * is handed to the device edit screen in bind mode. The presenter is created in afterViews, so
 * clicks and scan results rely on that having run first.
 */
package com.aldetec.gps.view.device.bindguide;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.device.edit.DeviceEditActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.device_bind_guide_activity)
public class DeviceBindGuideActivity extends BaseActivity implements IDeviceBindGuideView {

    private static final String TAG = "DeviceBindGuideActivity";

    @ViewById
    protected TextView tvTitle;

    @ViewById
    protected ImageView ivLeft;

    private DeviceBindGuidePresenter deviceBindGuidePresenter;

    /**
     * Holds the last scanned serial between the asynchronous check and the onDeviceCanBind
     * callback that reads it.
     */
    private String deviceSN;

    @AfterViews
    protected void afterViews() {
        tvTitle.setText(R.string.device_bind);
        deviceBindGuidePresenter = new DeviceBindGuidePresenter(this, this);
    }

    @Click(R.id.ivLeft)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.btnAddDevice)
    protected void onBtnAddDeviceClick() {
        // Starts a QR-only scan on camera 0 with no beep and no saved barcode image; the result
        // comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, String.format("%s,%s,%s", requestCode, resultCode, data));
        // Any request code is accepted here; a non-OK result, such as a cancelled scan, is
        // ignored, and ZXing's SCAN_RESULT extra carries the scanned text.
        if (resultCode == RESULT_OK) {
            deviceSN = data.getStringExtra("SCAN_RESULT");
            //检测设备SN有效性
            deviceBindGuidePresenter.checkDeviceSn(deviceSN);
        }
    }

    @Override
    public void onDeviceCanBind() {
        DeviceEditActivity.startBind(this, deviceSN);
    }
}
