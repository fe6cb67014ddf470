/*
 * Picks the first screen at launch: the welcome view when no account is stored, otherwise the main
 * view.
 */
package com.aldetec.gps.view.launch;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.db.model.Account;

public class LaunchPresenter {
    private static final String TAG = "LaunchPresenter";
    private Context context;
    private ILaunchView launchView;

    public LaunchPresenter(Context context, ILaunchView view) {
        this.context = context;
        this.launchView = view;
    }

    public void toView() {
        // The account is looked up on each call, so the choice reflects the state when toView
        // runs.
        if (AccountUtils.getInstance().getAccount(this.context) == null) {
            this.launchView.toWelcomeView();
        } else {
            this.launchView.toMainView();
        }
    }
}
