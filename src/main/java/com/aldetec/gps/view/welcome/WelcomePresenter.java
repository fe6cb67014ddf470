/*
 * Picks the welcome screen's next step from local data: accountFind looks up the saved account and
 * calls exactly one of the two view callbacks.
 */
package com.aldetec.gps.view.welcome;

import android.content.Context;

import com.aldetec.gps.AccountUtils;
import com.aldetec.gps.db.model.Account;

class WelcomePresenter {
    private static final String TAG = "WelcomePresenter";
    private IWelcomeView welcomeView;
    private Context context;

    public WelcomePresenter(Context context, IWelcomeView welcomeView) {
        this.context = context;
        this.welcomeView = welcomeView;
    }

    public void accountFind() {
        Account account = AccountUtils.getInstance().getAccount(context);
        // A null result means no account is stored, which routes to notHasAccount.
        if (account == null) {
            welcomeView.notHasAccount();
        } else {
            welcomeView.hasAccount();
        }
    }
}
