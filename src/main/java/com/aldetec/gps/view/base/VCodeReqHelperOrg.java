/*
 * Enables the buttons of a phone-and-code form by hand: watchers on the phone and code fields
 * recheck the request and submit buttons, and a Runnable posted on the request button counts down
 * 120 seconds. Submit needs an 11-character phone, a 4-character code, a successful code request
 * and every added condition. The request button needs an 11-character phone, or no phone field,
 * and no countdown running. Callers report request results through onReqVCodeSuccess and
 * onReqVCodeFailed.
 */
package com.aldetec.gps.view.base;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.aldetec.gps.R;

import java.util.ArrayList;
import java.util.List;

public class VCodeReqHelperOrg {
    private static final long TIME_INTERVAL = 1000;
    private static final int V_CODE_WAIT_TIME_MAX = 120;
    private static final int PHONE_LENGTH = 11;
    private static final int V_CODE_LENGTH = 4;
    private EditText etVCode;
    private TextView viewReqVCode;
    private TextView viewSubmit;
    private String strReGetVCode;
    private int get_v_code_wait_time;
    private boolean isCanGetVCode = true;
    private EditText etPhone;
    private Context context;
    //是否获取过验证码,验证码获取之前不能填写验证码
    private boolean isGetVCode;
    private List<OtherBtnSubmitEnableCondition> conditions = new ArrayList<>();
    public interface OtherBtnSubmitEnableCondition{
        boolean condition();
    }

    public VCodeReqHelperOrg(Context context, EditText etPhone, EditText etVCode, TextView viewReqVCode, TextView viewSubmit) {
        this.context = context;
        this.etPhone = etPhone;
        this.etVCode = etVCode;
        this.viewReqVCode = viewReqVCode;
        this.viewSubmit = viewSubmit;

        // Everything starts disabled, and the code field stays disabled until a request succeeds.
        etVCode.setEnabled(false);
        viewReqVCode.setEnabled(false);
        viewSubmit.setEnabled(false);

        if (etPhone != null) {
            etPhone.addTextChangedListener(new PhoneTextWatcher());
        } else {

            //如果没用电话编辑框,则很简单,验证码能更新即可更新
            viewReqVCode.setEnabled(true);
        }

        etVCode.addTextChangedListener(new VCodeTextWatcher());

        strReGetVCode = context.getString(R.string.re_get_v_code);
    }

    public void addCondition(OtherBtnSubmitEnableCondition condition){

        conditions.add(condition);
    }

    private void checkBtnGetVCodeEnable() {
        if ((etPhone == null || etPhone.getText().toString().trim().length() == PHONE_LENGTH) && isCanGetVCode) {
            //电话号码只要达到11位即可
            viewReqVCode.setEnabled(true);
        } else {
            viewReqVCode.setEnabled(false);
        }
    }

    public void checkBtnSubmitEnable() {

        boolean otherCondition = true;
        for (OtherBtnSubmitEnableCondition btnSubmitEnableCondition : conditions) {
            // The &= operator runs every condition, even after one returns false, and an empty
            // list leaves the result true.
            otherCondition &=btnSubmitEnableCondition.condition() ;
        }

        // For example, an 11-character phone, a code of " 1234 " (4 characters after trimming), a
        // prior successful request and all conditions true together enable submit; any one missing
        // disables it.
        if ((etPhone == null || etPhone.length() == PHONE_LENGTH) && etVCode.getText().toString().trim().length() == V_CODE_LENGTH && isGetVCode&&otherCondition) {
            viewSubmit.setEnabled(true);
        } else {
            viewSubmit.setEnabled(false);
        }
    }

    /**
     * 启动发送验证
     */
    public void startReqVCode() {
        get_v_code_wait_time = V_CODE_WAIT_TIME_MAX;
        viewReqVCode.setText(context.getResources().getString(R.string.get_v_code_wait, get_v_code_wait_time));
        // The first decrement comes one second later, so the text reads 120, then 119, and so on;
        // after 120 runs the count reaches 0 and the re-request text replaces it.
        viewReqVCode.postDelayed(runnableGetVCode, TIME_INTERVAL);

        isCanGetVCode = false;
        viewReqVCode.setEnabled(false);
        viewSubmit.setEnabled(false);
    }

    /**
     * 请求验证码失败后调用
     */
    public void onReqVCodeFailed() {
        // Cancels the pending tick so it cannot overwrite the text, then lets the phone check
        // decide whether the request button comes back.
        viewReqVCode.removeCallbacks(runnableGetVCode);
        viewReqVCode.setText(strReGetVCode);
        isCanGetVCode = true;
        checkBtnGetVCodeEnable();
        checkBtnSubmitEnable();
    }

    /**
     * 请求验证码成功后调用
     */
    public void onReqVCodeSuccess() {

        isGetVCode=true;

        etVCode.setEnabled(true);
        etVCode.requestFocus();

        checkBtnSubmitEnable();
    }


    private Runnable runnableGetVCode = new RunnableGetVCode();

    public void onStop() {
        etVCode.removeCallbacks(runnableGetVCode);
    }

    private class RunnableGetVCode implements Runnable {

        @Override
        public void run() {
            get_v_code_wait_time--;
            viewReqVCode.setText(context.getResources().getString(R.string.get_v_code_wait, get_v_code_wait_time));

            // The Runnable posts itself again until the count reaches 0; at that point only the
            // request button is rechecked, not the submit button.
            if (get_v_code_wait_time == 0) {
                viewReqVCode.setText(strReGetVCode);
                isCanGetVCode = true;
                checkBtnGetVCodeEnable();
            } else {
                viewReqVCode.postDelayed(this, TIME_INTERVAL);
            }
        }
    }

    public class PhoneTextWatcher extends BaseTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            checkBtnGetVCodeEnable();
            checkBtnSubmitEnable();
        }
    }

    public class VCodeTextWatcher extends BaseTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            checkBtnSubmitEnable();
        }
    }
}
