/*
 * Shows the about screen: once the layout is bound it sets the title and the version text, and its
 * rows go back, start an update through AppUpdate or open the welcome screen.
 */
package com.aldetec.gps.view.about;

import android.widget.ImageView;
import android.widget.TextView;

import com.aldetec.gps.AppUpdate;
import com.aldetec.gps.R;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.view.welcome.WelcomeActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends BaseActivity {

    /**
     * AndroidAnnotations binds each of these to the view whose id matches the field name, so they
     * are null until afterViews runs.
     */
    @ViewById
    protected ImageView ivLeft;
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected TextView tvVersion;

    @Click(R.id.ivLeft)
    protected void onIvLeftClick() {
        finish();
    }

    @AfterViews
    protected void afterViews() {

        tvTitle.setText(R.string.about);
        // The version resource is a format string; its argument is the version name that AppUpdate
        // reports for this context.
        String version = getString(R.string.version, AppUpdate.getVersionName(this));
        tvVersion.setText(version);

    }

    @Click(R.id.rlSoftwareUpdate)
    protected void onRlSoftwareUpdateClick() {
        AppUpdate.update(this);
    }

    @Click(R.id.rlWelcome)
    protected void onRlWelcomeClick() {
        WelcomeActivity_.intent(this).start();
    }

    @Click(R.id.rlUserProtocol)
    protected void onRlUserProtocolClick() {
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }
}
