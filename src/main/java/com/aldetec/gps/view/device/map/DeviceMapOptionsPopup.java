/*
 * Shows a popup menu of actions for one device on the map screen. Each entry first dismisses the
 * popup, then opens the history track, safe area list, authorization list or device edit screen,
 * or passes navigation back to the caller through a listener. setDevice must be called before the
 * user taps the track, safe area, authorization or info entries, because those handlers read the
 * device field.
 */
package com.aldetec.gps.view.device.map;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.view.base.BasePopupWindow;
import com.aldetec.gps.view.devcie.auth.AuthListActivity_;
import com.aldetec.gps.view.device.edit.DeviceEditActivity;
import com.aldetec.gps.view.device.safearea.DeviceSafeAreaListActivity_;
import com.aldetec.gps.view.device.track.DeviceTrackActivity_;

public class DeviceMapOptionsPopup extends BasePopupWindow {

    private Context context;
    private AccountDevice device;
    /**
     * Called by the navigation entry, so this popup holds no navigation logic of its own.
     */
    private OnNavigationClickListener navigationClickListener;

    public DeviceMapOptionsPopup(Context context, OnNavigationClickListener navigationClickListener) {
        super(context);
        this.context = context;
        this.navigationClickListener = navigationClickListener;
    }

    /**
     * The handlers read this field when tapped, not when the popup is built, so they use whichever
     * device was set most recently.
     */
    public void setDevice(AccountDevice device) {
        this.device = device;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_map_options_popup;
    }

    @Override
    protected void initViews(View parent) {
        parent.findViewById(R.id.tv_history_track).setOnClickListener(v -> {
            dismiss();
            DeviceTrackActivity_.intent(context).deviceId(device.getDeviceId()).start();
        });
        parent.findViewById(R.id.tv_safe_area).setOnClickListener(v -> {
            dismiss();
            // Type 2 devices get a long toast instead of the safe area list; any other type opens
            // the list for its id.
            if (device.getDeviceType() == 2) {
                Toast.makeText(context, R.string.can_not_show_safe_area, Toast.LENGTH_LONG).show();
            } else {
                DeviceSafeAreaListActivity_.intent(context).deviceId(device.getDeviceId()).start();
            }
        });
        parent.findViewById(R.id.tv_navigation_to).setOnClickListener(v -> {
            dismiss();
            navigationClickListener.onClick();
        });
        parent.findViewById(R.id.tv_authorization).setOnClickListener(v -> {
            dismiss();
            if (device.getDeviceType() == 2) {
                Toast.makeText(context, R.string.can_not_show_auth_manager, Toast.LENGTH_LONG).show();
            } else {
                AuthListActivity_.intent(context).deviceId(device.getDeviceId()).start();
            }
        });
        parent.findViewById(R.id.tv_device_info).setOnClickListener(v -> {
            dismiss();
            // Unlike the other entries, this one passes the whole device plus the map activity's
            // modify request code rather than only the id.
            DeviceEditActivity.start(context, device, DeviceMapActivity.REQUEST_CODE_MODIFY);
        });
        parent.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    protected interface OnNavigationClickListener {
        void onClick();
    }

    @Override
    protected int getBackgroundColorResId() {
        // Transparent, so the base popup window draws no tinted backdrop colour of its own.
        return R.color.transparent;
    }
}
