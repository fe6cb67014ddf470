/*
 * Callers can pass either a numeric message ID or literal text.
 */
package com.aldetec.gps.view.base;

/**
 * 通用显示接口
 */
public interface IShowMsgView {

    /**
     * Implementers decide how the ID becomes displayed text.
     */
    void showMsg(int msgID);

    void showMsg(String msg);
}
