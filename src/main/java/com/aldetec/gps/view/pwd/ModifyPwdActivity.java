/*
 * Screen for resetting or changing a password, where the title and success message depend on the
 * viewType extra. Clicks are forwarded to a ModifyPwdPresenter, which reads the trimmed field
 * values through the getters and reports back through the onReqVCode and onModifyPwd callbacks. A
 * VCodeReqHelper tracks the verification-code views and is told when a request starts, how it
 * ended and when the activity stops.
 */
package com.aldetec.gps.view.pwd;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.base.VCodeReqHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.modify_pwd_activity)
public class ModifyPwdActivity extends BaseActivity implements IModifyPwdView {

    /**
     * Values for viewType. Any value other than VIEW_TYPE_RESET_PWD gets the modify-password title
     * and success message.
     */
    public static final int VIEW_TYPE_RESET_PWD = 0X01;
    public static final int VIEW_TYPE_MODIFY_PWD = 0X02;

    @Extra
    protected int viewType;

    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etPwd;
    @ViewById
    protected EditText etPwdConfirm;
    @ViewById
    protected EditText etVcode;
    @ViewById
    protected Button btnSubmit;


    @ViewById(R.id.tv_get_v_code)
    protected TextView tvGetVCode;
    @ViewById
    protected TextView tvTitle;

    private VCodeReqHelper vCodeReqHelper;

    private ModifyPwdPresenter modifyPwdPresenter;

    @AfterViews
    protected void afterViews() {
        // Both objects are built here because they need the injected views. The presenter receives
        // this activity for both constructor arguments.
        vCodeReqHelper = new VCodeReqHelper(this, etVcode, tvGetVCode);
        modifyPwdPresenter = new ModifyPwdPresenter(this, this);
        if (viewType == VIEW_TYPE_RESET_PWD) {
            tvTitle.setText(R.string.reset_pwd);
        } else {
            tvTitle.setText(R.string.modify_pwd);
        }
    }

    @Click(R.id.tv_get_v_code)
    protected void onTvGetVCodeClick() {
        // The helper's view state is updated before the presenter sends the verification-code
        // request.
        vCodeReqHelper.startReqVCode();
        modifyPwdPresenter.reqVCode();
    }

    @Click(R.id.btn_submit)
    protected void onBtnSubmitClick() {
        // Disabled to block repeat submissions until the presenter answers. Both the success and
        // failure callbacks re-enable it.
        btnSubmit.setEnabled(false);
        modifyPwdPresenter.modifyPwd();
    }

    @Click(R.id.iv_back)
    protected void onIvBackClick() {
        this.finish();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void onReqVCodeSuccess() {
        vCodeReqHelper.onReqVCodeSuccess();
    }

    @Override
    public void onReqVCodeFailed() {
        vCodeReqHelper.onReqVCodeFailed();
    }

    @Override
    public void onModifyPwdSuccess() {
        if (viewType == VIEW_TYPE_RESET_PWD) {
            showMsg(R.string.reset_pwd_success);
        } else {
            showMsg(R.string.modify_pwd_success);
        }
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onModifyPwdFailed() {
        btnSubmit.setEnabled(true);
    }

    @Override
    public String getMobile() {
        // Each getter trims whitespace, so a field holding only spaces yields an empty string.
        return etMobile.getText().toString().trim();
    }

    @Override
    public String getPwd() {
        return etPwd.getText().toString().trim();
    }

    @Override
    public String getPwdConfirm() {
        return etPwdConfirm.getText().toString().trim();
    }

    @Override
    public String getVCode() {
        return etVcode.getText().toString().trim();
    }


    @Override
    public void showMsg(String msg) {
    }

    @Override
    public void showMsg(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop to the verification-code helper, which afterViews created.
        vCodeReqHelper.onStop();
    }
}
