/*
 * Login screen contract: supplies mobile and password, receives login outcome callbacks.
 */
package com.aldetec.gps.view.login;

import com.aldetec.gps.view.base.IShowMsgView;

public interface ILoginView extends IShowMsgView{
    String getMobile();
    String getPwd();
    void onLoginSuccess();
    void onLoginError();
}
