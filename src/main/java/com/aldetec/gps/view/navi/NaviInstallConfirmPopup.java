/*
 * Confirmation popup that shows a message naming a map. Its submit button dismisses the popup and
 * then notifies the listener, while the cancel button only dismisses it.
 */
package com.aldetec.gps.view.navi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;

public class NaviInstallConfirmPopup extends BasePopupWindow {

    private OnSubmitListener listener;

    private Context context;
    private TextView tvInstallInfo;

    public NaviInstallConfirmPopup(final Context context, OnSubmitListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public void setMapName(String mapName) {
        // The map name fills the string resource's format argument. tvInstallInfo is assigned only
        // in initViews, so the views must already be built before this is called.
        tvInstallInfo.setText(context.getResources().getString(R.string.no_install_map_info, mapName));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.navi_install_confirm_popup;
    }

    @Override
    protected void initViews(View rootView) {
        rootView.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            dismiss();
            listener.onSubmit();
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        tvInstallInfo = rootView.findViewById(R.id.tv_install_info);
    }

    /**
     * Callback invoked on each submit click, after the popup has already been dismissed.
     */
    public interface OnSubmitListener {
        void onSubmit();
    }
}
