/*
 * Contract a registration screen implements so the presenter can read its form fields and report
 * each outcome.
 */
package com.aldetec.gps.view.reg;

import com.aldetec.gps.view.base.IShowMsgView;

public interface IRegView extends IShowMsgView {

    void onReqVCodeSuccess();

    void onReqVCodeFailed();

    void onRegSuccess();

    void onRegFailed();

    String getMobile();

    String getPwd();

    String getPwdConfirm();

    String getVCode();
}
