/*
 * Contract for a password-reset screen: it supplies mobile, code and password inputs and receives
 * success or failure callbacks.
 */
package com.aldetec.gps.view.pwd;

import com.aldetec.gps.view.base.IShowMsgView;

public interface IModifyPwdView extends IShowMsgView {
    void onReqVCodeSuccess();

    void onReqVCodeFailed();

    void onModifyPwdSuccess();

    void onModifyPwdFailed();

    String getMobile();

    String getPwd();

    String getPwdConfirm();

    String getVCode();
}
