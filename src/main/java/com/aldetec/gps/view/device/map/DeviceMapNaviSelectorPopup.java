/*
 * Lets the user pick a navigation map app in a popup. Each of the two map buttons dismisses the
 * popup and then reports a numeric type to the listener given at construction. Cancel only
 * dismisses.
 */
package com.aldetec.gps.view.device.map;

import android.content.Context;
import android.view.View;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;

public class DeviceMapNaviSelectorPopup extends BasePopupWindow {

    private OnNaviSelectedListener listener;

    public DeviceMapNaviSelectorPopup(Context context, OnNaviSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_map_navi_selector_popup;
    }

    @Override
    protected void initViews(View parent) {
        parent.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        parent.findViewById(R.id.btn_baidu_map).setOnClickListener(v -> {
            dismiss();
            // The Baidu button reports 1 and the AMap button reports 2. The listener is called
            // without a null check, so it must be non-null.
            listener.onSelected(1);
        });
        parent.findViewById(R.id.btn_amap).setOnClickListener(v -> {
            dismiss();
            listener.onSelected(2);
        });
    }

    public interface OnNaviSelectedListener {
        void onSelected(int mapType);
    }
}
