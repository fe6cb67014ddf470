/*
 * Shows the locating layout as a popup whose views get no handlers, so it only displays while
 * shown.
 */
package com.aldetec.gps.view.device.map;

import android.content.Context;
import android.view.View;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;

public class DeviceMapLocationningPopup extends BasePopupWindow {

    public DeviceMapLocationningPopup(Context context) {
        super(context);
        // The popup takes no key focus and gets no touches from outside its bounds.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_map_locationning_popup;
    }

    @Override
    protected void initViews(View parent) {

    }

}
