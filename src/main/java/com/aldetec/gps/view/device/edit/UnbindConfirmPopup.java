/*
 * Two-button confirmation popup: the base class inflates the layout named by getLayoutId and
 * passes its root to initViews, which wires confirm and cancel buttons; only confirm reaches the
 * listener given at construction.
 */
package com.aldetec.gps.view.device.edit;

import android.content.Context;
import android.view.View;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;

public class UnbindConfirmPopup extends BasePopupWindow {

    private OnConfirmListener listener;

    public UnbindConfirmPopup(Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_edit_delete_confirm_popup;
    }

    @Override
    protected void initViews(View rootView) {
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Dismissal runs first, so the popup is already closing when the listener is called.
            dismiss();
            listener.onConfirm();
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
