/*
 * Runs a 120-second countdown on the request-code button with RxJava. Starting it disables the
 * button and shows the seconds left each second. When the countdown ends, or a failure or onStop
 * stops it, the button shows the re-request text and is enabled again.
 */
package com.aldetec.gps.view.base;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.aldetec.gps.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class VCodeReqHelper {
    private static final int V_CODE_WAIT_TIME_MAX = 120;
    private final Observable<Long> timer;
    private final PublishSubject<Void> timerStop;
    private EditText etVCode;
    private TextView viewReqVCode;

    private Context context;


    public interface OtherBtnSubmitEnableCondition {
        boolean condition();
    }

    public VCodeReqHelper(Context context, EditText etVCode, TextView viewReqVCode) {
        this.context = context;
        this.etVCode = etVCode;
        this.viewReqVCode = viewReqVCode;

        // 倒计时: 120, 119, ... 1
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(V_CODE_WAIT_TIME_MAX)
                .map(value -> V_CODE_WAIT_TIME_MAX - value);
        timerStop = PublishSubject.create();
    }


    /**
     * 启动发送验证
     */
    public void startReqVCode() {
        viewReqVCode.setEnabled(false);

        // takeUntil ends the stream as soon as timerStop emits and then calls onCompleted, so a
        // failed request resets the button the same way a finished countdown does. The ticks run
        // from 120 at the start to 1 about 119 seconds later.
        timer.takeUntil(timerStop)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        viewReqVCode.setText(R.string.re_get_v_code);
                        viewReqVCode.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long secondsLeft) {
                        viewReqVCode.setText(context.getResources().getString(R.string.get_v_code_wait, secondsLeft));
                    }
                });
    }

    /**
     * 请求验证码失败后调用
     */
    public void onReqVCodeFailed() {
        // Emitting stops only a countdown that is already subscribed; when none is running it has
        // no effect.
        timerStop.onNext(null);
    }


    /**
     * 请求验证码成功后调用
     */
    public void onReqVCodeSuccess() {
        etVCode.requestFocus();
    }

    public void onStop() {
        timerStop.onNext(null);
    }


}
