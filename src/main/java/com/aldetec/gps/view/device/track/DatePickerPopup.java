/*
 * Popup holding a wheel date picker: cancel only dismisses it, while submit dismisses it and
 * passes the picker's time in milliseconds to the listener given at construction.
 */
package com.aldetec.gps.view.device.track;

import android.content.Context;
import android.view.View;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;
import com.aldetec.gps.widget.WheelDatePicker;

public class DatePickerPopup extends BasePopupWindow {
    private static final String TAG = "DateSelector";

    private OnSubmitListener listener;
    private WheelDatePicker datePicker;

    public DatePickerPopup(Context context, OnSubmitListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override protected int getLayoutId() {
        return R.layout.device_track_date_picker;
    }

    /**
     * datePicker is assigned only in initViews, so that must have run before this call.
     */
    public void setTime(long milliseconds) {
        datePicker.setTime(milliseconds);
    }

    @Override protected void initViews(View rootView) {
        datePicker = (WheelDatePicker) rootView.findViewById(R.id.datePicker);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The listener is called without a null check, so the constructor must receive a non-null
        // one.
        rootView.findViewById(R.id.tv_submit).setOnClickListener(v -> {
            dismiss();
            listener.onDateSubmit(datePicker.getTimeInMilliseconds());
        });
    }

    public interface OnSubmitListener {
        void onDateSubmit(long time);
    }
}
