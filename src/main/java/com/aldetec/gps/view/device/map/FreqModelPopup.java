/*
 * Shows a popup for choosing one of four frequency modes, with each row's image visible only when
 * that row matches the current mode. initViews binds the four rows and the cancel button from the
 * layout named by getLayoutId. Tapping a row marks it, dismisses the popup and passes its number
 * (1 to 4) to the listener given at construction. setFreqModel lets callers show the current mode,
 * and it reads the image fields that initViews binds.
 */
package com.aldetec.gps.view.device.map;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BasePopupWindow;

import rx.Observable;

public class FreqModelPopup extends BasePopupWindow {
    private static final String TAG = "FreqModelPopup";

    protected RelativeLayout rlFreq1;
    protected ImageView ivFreq1;
    protected RelativeLayout rlFreq2;
    protected ImageView ivFreq2;
    protected RelativeLayout rlFreq3;
    protected ImageView ivFreq3;
    protected RelativeLayout rlFreq4;
    protected ImageView ivFreq4;
    protected Button btnCancel;
    /**
     * Receives the chosen mode number; the cancel path never calls it.
     */
    private OnSubmitListener listener;

    public FreqModelPopup(Context context, OnSubmitListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Pairs the four image views in order with the numbers 1 to 4 and shows only the matching one.
     * For example, 3 shows ivFreq3 and hides the other three, while a value outside 1 to 4 hides
     * all four.
     */
    public void setFreqModel(int freqModel) {
        Log.i(TAG, String.format("freqModel:%s", freqModel));
        // Nothing in the zip runs until subscribe is called, so the empty subscribe at the end is
        // what applies the visibility changes; the returned views are discarded.
        Observable.just(ivFreq1, ivFreq2, ivFreq3, ivFreq4)
                .zipWith(Observable.just(1, 2, 3, 4), (imageView, model) -> {
                    Log.i(TAG, String.format("%s:%s", model, freqModel));
                    if (model == freqModel) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    return imageView;
                }).subscribe();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_map_freq_popup;
    }

    @Override
    protected void initViews(View rootView) {
        rlFreq1 = (RelativeLayout) rootView.findViewById(R.id.rl_freq_1);
        ivFreq1 = (ImageView) rootView.findViewById(R.id.iv_freq_1);
        rlFreq2 = (RelativeLayout) rootView.findViewById(R.id.rl_freq_2);
        ivFreq2 = (ImageView) rootView.findViewById(R.id.iv_freq_2);
        rlFreq3 = (RelativeLayout) rootView.findViewById(R.id.rl_freq_3);
        ivFreq3 = (ImageView) rootView.findViewById(R.id.iv_freq_3);
        rlFreq4 = (RelativeLayout) rootView.findViewById(R.id.rl_freq_4);
        ivFreq4 = (ImageView) rootView.findViewById(R.id.iv_freq_4);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        // Each row updates the mark before dismissing, then reports its own fixed number to the
        // listener.
        rlFreq1.setOnClickListener(view -> {
            setFreqModel(1);
            dismiss();
            listener.onSubmit(1);
        });
        rlFreq2.setOnClickListener(view -> {
            setFreqModel(2);
            dismiss();
            listener.onSubmit(2);
        });
        rlFreq3.setOnClickListener(view -> {
            setFreqModel(3);
            dismiss();
            listener.onSubmit(3);
        });
        rlFreq4.setOnClickListener(view -> {
            setFreqModel(4);
            dismiss();
            listener.onSubmit(4);
        });
        // Closes without notifying the listener, so the caller keeps its previous mode.
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });

    }

    @Override
    protected int getBackgroundColorResId() {
        return R.color.transparent;
    }

    public interface OnSubmitListener {
        void onSubmit(int freq);
    }
}
