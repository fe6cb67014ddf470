/*
 * Screen for a single message-notification switch. After the views are bound, it creates a
 * ConfigPresenter and asks it for the current setting, which the presenter reports back through
 * the IConfigView callbacks. Pressing save passes the switch's checked state to the presenter. On
 * success a toast is shown and the screen closes.
 */
package com.aldetec.gps.view.config;

import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldetec.gps.R;
import com.aldetec.gps.view.about.AboutActivity_;
import com.aldetec.gps.view.base.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.config_activity)
public class ConfigActivity extends BaseActivity implements IConfigView {

    @ViewById
    protected RelativeLayout rlAbout;

    @ViewById
    protected SwitchButton sbMsgSwitch;

    private ConfigPresenter configPresenter;

    @AfterViews
    protected void afterViews()
    {
        // Built here rather than at construction because the presenter is handed this view and may
        // call back into sbMsgSwitch, which must already be injected; onTvSaveClick dereferences
        // this field.
        configPresenter = new ConfigPresenter(this, this);
        configPresenter.reqConfig();
    }

    @Click(R.id.iv_back)
    protected void onIvBackClick()
    {
        finish();
    }

    @Click(R.id.tv_save)
    protected void onTvSaveClick()
    {
        configPresenter.setConfig(sbMsgSwitch.isChecked());
    }

    @Click(R.id.rl_about)
    protected void onRlAboutClick()
    {
        AboutActivity_.intent(this).start();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void setIsNotify(boolean isOpen) {
        sbMsgSwitch.setChecked(isOpen);
    }

    @Override
    public void notifyToggle() {
        sbMsgSwitch.toggle();
    }

    @Override
    public void onSaveConfigSuccess() {
        Toast.makeText(this, R.string.config_save_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}
