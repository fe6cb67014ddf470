/*
 * Form for granting a device authorization to a phone number. The device id arrives as an intent
 * extra, and submit hands it to AuthAddPresenter. The presenter reads the typed number back
 * through getPhoneNumber and reports through showMsg or onAuthSuccess. Success shows a toast and
 * closes the form.
 */
package com.aldetec.gps.view.devcie.auth;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.device_auth_add_activity)
public class AuthAddActivity extends BaseActivity implements IAuthAddView {
    private AuthAddPresenter addPresenter;

    @ViewById
    protected Button btnSubmit;

    @ViewById
    protected EditText etMobile;

    @ViewById
    protected TextView tvTitle;

    /**
     * Supplied by the launching intent and passed unchanged to the presenter on each submit.
     */
    @Extra
    protected String deviceId;

    @AfterViews
    protected void afterViews() {
        tvTitle.setText(R.string.authorization_manager);
        addPresenter = new AuthAddPresenter(this, this);
    }

    @Click(R.id.iv_left)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.btn_submit)
    protected void onBtnSubmitClick() {
        addPresenter.addAuth(deviceId);
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void onAuthSuccess() {
        Toast.makeText(this, R.string.auth_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public String getPhoneNumber() {
        // Returns the raw text untrimmed, so a number made only of spaces passes the presenter's
        // empty check.
        return etMobile.getText().toString();
    }

    @Override
    public void showMsg(String msg) {
    }

    @Override
    public void showMsg(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }
}
