/*
 * Declares the two screens that LaunchPresenter chooses between at startup.
 */
package com.aldetec.gps.view.launch;

public interface ILaunchView {
    void toMainView();

    void toWelcomeView();
}
