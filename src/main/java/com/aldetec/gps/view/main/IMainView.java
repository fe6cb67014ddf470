/*
 * Main screen contract: shows the account name and reacts to logout.
 */
package com.aldetec.gps.view.main;

public interface IMainView {

    void setAccountName(String accountName);

    void onLogout();
}
