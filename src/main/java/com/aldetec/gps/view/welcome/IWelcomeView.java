/*
 * Callbacks telling the welcome screen whether a stored account exists.
 */
package com.aldetec.gps.view.welcome;

public interface IWelcomeView {
    
    void hasAccount();

    void notHasAccount();
}
