/*
 * Screen contract that supplies the phone number to authorize and receives the success callback.
 */
package com.aldetec.gps.view.devcie.auth;

import com.aldetec.gps.view.base.IShowMsgView;

public interface IAuthAddView extends IShowMsgView {
    String getPhoneNumber();

    void onAuthSuccess();
}
