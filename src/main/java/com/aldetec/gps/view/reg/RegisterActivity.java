/*
 * Runs the registration screen, collecting a mobile number, verification code, password and its
 * confirmation, and leaves the actual requests to RegPresenter. The presenter reads the inputs
 * back through the IRegView getters and reports each outcome through the callback methods, which
 * forward code results to VCodeReqHelper and move to the main or login screen. Both helpers are
 * built in afterViews, so every click handler and callback relies on the views having been
 * injected first.
 */
package com.aldetec.gps.view.reg;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.base.VCodeReqHelper;
import com.aldetec.gps.view.login.LoginActivity_;
import com.aldetec.gps.view.main.MainActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.register_activity)
public class RegisterActivity extends BaseActivity implements IRegView {
    private static final String TAG = "RegisterActivity";
    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etVcode;
    @ViewById(R.id.tv_get_v_code)
    protected TextView tvGetVCode;
    @ViewById
    protected EditText etPwd;
    @ViewById
    protected EditText etPwdConfirm;
    @ViewById(R.id.btn_reg)
    protected Button btnReg;
    private VCodeReqHelper vCodeReqHelper;
    private RegPresenter regPresenter;

    @AfterViews
    protected void afterViews() {
        // Built here rather than in a constructor because the injected etVcode and tvGetVCode are
        // still null until the views are bound.
        vCodeReqHelper = new VCodeReqHelper(this, etVcode, tvGetVCode);
        regPresenter = new RegPresenter(this, this);
    }

    @Click(R.id.tv_get_v_code)
    protected void onTvGetVCodeClick() {
        // The helper is told first, then the presenter sends the request; its success or failure
        // comes back through onReqVCodeSuccess or onReqVCodeFailed.
        vCodeReqHelper.startReqVCode();
        regPresenter.reqVCode();
    }

    @Click(R.id.btn_reg)
    protected void onBtnRegClick() {
        // Disabling blocks a second submit while one is pending; only onRegFailed turns it back
        // on, since success leaves the screen.
        btnReg.setEnabled(false);
        regPresenter.reg();
    }

    @Click(R.id.iv_back)
    protected void onIvBackClick() {
        // The back icon opens the login screen explicitly instead of just popping this one.
        LoginActivity_.intent(this).start();
        finish();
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
    public void onRegSuccess() {
        MainActivity_.intent(this).start();
        finish();
    }

    @Override
    public void onRegFailed() {
        btnReg.setEnabled(true);
    }

    @Override
    public String getMobile() {
        // Each getter trims, so an entry such as "  abc " reaches the presenter as "abc".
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
    protected boolean onBackKeyDown() {
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        vCodeReqHelper.onStop();
    }

}
