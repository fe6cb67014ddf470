/*
 * Screen contract that shows Auth records or an empty state, and reports completed deletions.
 */
package com.aldetec.gps.view.devcie.auth;

import com.aldetec.gps.db.model.Auth;

import java.util.List;

public interface IAuthListView {
    void showEmptyView();
    void showAuthList(List<Auth> auths);
    void onDelSuccess();
}
