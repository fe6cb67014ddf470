/*
 * Callbacks a configuration screen exposes to its presenter: set, toggle, saved.
 */
package com.aldetec.gps.view.config;

public interface IConfigView {
    void setIsNotify(boolean isOpen);

    void notifyToggle();

    void onSaveConfigSuccess();
}
