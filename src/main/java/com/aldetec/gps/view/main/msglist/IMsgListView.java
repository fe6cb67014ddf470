/*
 * Contract for a view that displays a list of Msg items and can end a refresh.
 */
package com.aldetec.gps.view.main.msglist;

import com.aldetec.gps.net.model.Msg;

import java.util.List;

public interface IMsgListView {

    void stopRefresh();

    void setMsgList(List<Msg> msgList);
}
