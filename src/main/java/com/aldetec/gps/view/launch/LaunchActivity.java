/*
 * Launch screen: once its views are bound, it hands itself to a presenter as the view, then runs
 * the app update check. Its two view methods open either the welcome screen or the main screen.
 */
package com.aldetec.gps.view.launch;

import com.aldetec.gps.AppUpdate;
import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.main.MainActivity_;
import com.aldetec.gps.view.welcome.WelcomeActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.launch_activity)
public class LaunchActivity extends BaseActivity implements ILaunchView {
    @AfterViews
    protected void afterViews() {
        new LaunchPresenter(this, this).toView();
        AppUpdate.update(this);
    }

    protected boolean onBackKeyDown() {
        return false;
    }

    public void toWelcomeView() {
        WelcomeActivity_.intent(this).start();
        // Finishing closes the launch screen, so pressing back does not return to it.
        finish();
    }

    public void toMainView() {
        MainActivity_.intent(this).start();
        finish();
    }
}
