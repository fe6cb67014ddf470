/*
 * Login screen that reads the mobile and password fields and hands login to LoginPresenter, which
 * answers through the ILoginView callbacks. The login button stays disabled while a request runs
 * and is re-enabled only on error. Success opens the main screen and closes this one. Register
 * replaces this screen, while forgot-password opens the reset screen on top of it.
 */
package com.aldetec.gps.view.login;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.pwd.ModifyPwdActivity;
import com.aldetec.gps.view.pwd.ModifyPwdActivity_;
import com.aldetec.gps.view.reg.RegisterActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login_activity)
public class LoginActivity extends BaseActivity implements ILoginView{

    @ViewById
    protected EditText etMobile;
    @ViewById
    protected EditText etPwd;
    @ViewById
    protected Button btnLogin;
    @ViewById
    protected Button btnReg;

    private LoginPresenter loginPresenter;

    @AfterViews
    protected void afterViews() {
        // Built only after view injection, so the presenter's calls to getMobile and getPwd find
        // non-null fields.
        loginPresenter = new LoginPresenter(this,this);
    }

    @Click(R.id.btnLogin)
    protected void btnLoginClick(){
        // Blocks repeat taps until onLoginError turns it back on.
        btnLogin.setEnabled(false);
        loginPresenter.login();
    }

    @Click(R.id.btnReg)
    protected void btnRegClick(){
        RegisterActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.tvForgetPwd)
    protected void onTvForgetPwdClick(){
        ModifyPwdActivity_
                .intent(this)
                .viewType(ModifyPwdActivity.VIEW_TYPE_RESET_PWD)
                .start();
    }

    @Override
    public String getMobile() {
        // Surrounding whitespace is trimmed, so " 138 " becomes "138".
        return etMobile.getText().toString().trim();
    }

    @Override
    public String getPwd() {
        return etPwd.getText().toString().trim();
    }

    @Override
    public void onLoginSuccess() {
        //都成功完成之后 ,跳转
        MainActivity_.intent(this).start();
        // Finishing removes login from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onLoginError() {
        btnLogin.setEnabled(true);
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMsg(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }
}
